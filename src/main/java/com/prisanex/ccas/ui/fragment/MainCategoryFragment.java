/*
 * Shows wallpaper categories in a two-column pull-to-refresh grid. It first fills the grid from
 * WallpaperDAO's cached list, then on a fresh start triggers a delayed refresh. Each refresh
 * fetches the list on ThreadPool and passes it back in a Bundle to the handler, which replaces the
 * adapter data. Tapping a cell opens WallpaperActivity with that CategoryDTO, and a clear-cache
 * broadcast makes the grid redraw.
 */
package com.prisanex.ccas.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.model.dto.CategoryDTO;
import com.prisanex.ccas.ui.activity.WallpaperActivity;
import com.prisanex.ccas.ui.widget.LayoutHelper;
import com.prisanex.ccas.ui.widget.PullGridView;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.NetworkUtils;
import com.prisanex.ccas.util.ThreadPool;

import java.util.ArrayList;

/**
 * <p/>
 * 显示分类列表的Fragment
 *
 */
public class MainCategoryFragment extends BaseFragment implements PullGridView.OnPullListChangeListener{

    public static final String TAG = "MainCategoryFragment";

    private PullGridView pullGridView;
    private CategoryAdapter adapter;

    /**
     * Set by onRefresh and cleared by the handler, so refreshFinish is called once per pull
     * refresh.
     */
    private boolean isRefresh = false;
    /**
     * Returned from getBroadcastAction as the list of actions the base fragment listens for.
     */
    private final String[] ACTIONS = new String[]{"BROADCAST_CLEAR_CACHE"};

    private final int WHAT_REFRESH_DONE = 10000;
    private final int WHAT_REFRESH_FAILED = 10001;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAdded()) {
                switch (msg.what) {
                    case WHAT_REFRESH_DONE:
                        if(isRefresh){
                            isRefresh = false;
                            pullGridView.refreshFinish();
                        }
                        // The key must match the one the worker uses in putParcelableArrayList.
                        ArrayList<CategoryDTO> refreshList = msg.getData().getParcelableArrayList("CategoryDTO");
                        adapter.refreshData(refreshList);
                        break;
                    case WHAT_REFRESH_FAILED:
                        if(isRefresh){
                            isRefresh = false;
                            pullGridView.refreshFinish();
                        }
                        // The network check picks which toast explains the failure.
                        if(!NetworkUtils.isNetworkValid()){
                            Toast.makeText(getActivity(), R.string.toast_network_invalid, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), R.string.toast_refresh_failed, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_main_category;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CategoryAdapter();
        pullGridView = (PullGridView) findViewById(R.id.category_grid);
        pullGridView.setOnPullListChangeListener(this);
        pullGridView.showHeader(true);
        pullGridView.showFooter(false);
        pullGridView.setKey(null);
        pullGridView.getGridView().setNumColumns(2);
        pullGridView.getGridView().setCacheColorHint(0);
        pullGridView.getGridView().setVerticalScrollBarEnabled(false);
        pullGridView.getGridView().setAdapter(adapter);
        // Posted so it runs after the current setup. The spacing is 1.1% of the content width; for
        // example, a width of 1080 gives 11.88, which the cast truncates to 11 px.
        pullGridView.post(new Runnable() {
            @Override
            public void run() {
                pullGridView.getGridView().setVerticalSpacing((int) (LayoutHelper.getContentWidth() * 0.011f));
                pullGridView.getGridView().setHorizontalSpacing((int) (LayoutHelper.getContentWidth() * 0.011f));
            }
        });
        // refreshData clears the list and then calls addAll, so it needs a non-null list;
        // ArrayList.addAll throws on null.
        adapter.refreshData(WallpaperDAO.getInstance().getCategoryCache());
        // The automatic refresh runs only on first creation; a restored fragment keeps the cached
        // data.
        if(savedInstanceState == null){
            pullGridView.toDelayRefresh(500);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws on each start so the cells rebind and reload their images.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        fetchCategoryList();
    }

    /**
     * The footer is hidden in onActivityCreated, and this callback does nothing.
     */
    @Override
    public void onLoad() {

    }

    private void fetchCategoryList(){
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what;
                // On failure the Bundle stays empty, and the handler's failure branch does not
                // read it.
                Bundle bundle = new Bundle();
                try {
                    ArrayList<CategoryDTO> list = WallpaperDAO.getInstance().fetchCategoryList();
                    what = WHAT_REFRESH_DONE;
                    bundle.putParcelableArrayList("CategoryDTO", list);
                } catch (Exception e) {
                    LOG.error(TAG, "FetchCategoryList Failed!", e);
                    what = WHAT_REFRESH_FAILED;
                }

                if(handler != null){
                    Message message = handler.obtainMessage(what);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }
        });
    }

    @Override
    protected String[] getBroadcastAction() {
        return ACTIONS;
    }

    @Override
    protected void onBroadcastReceive(Context context, Intent intent) {
        // A cache clear redraws the grid, so each cell calls loadBitmap again.
        if("BROADCAST_CLEAR_CACHE".equals(intent.getAction())){
            adapter.notifyDataSetChanged();
        }
    }

    class CategoryAdapter extends BaseAdapter{
        private ArrayList<CategoryDTO> data = new ArrayList<CategoryDTO>();

        /**
         * One listener is shared by every cell; it learns which cell was tapped from the view's
         * plain tag.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView stores the position as an autoboxed Integer in the plain tag, while the
                // child views sit in keyed tags.
                int position = ((Integer) v.getTag()).intValue();
                Intent intent = new Intent(getActivity(), WallpaperActivity.class);
                // The action is set to WallpaperCategoryFragment's simple name, and the category
                // is passed under the key "CategoryDTO".
                intent.setAction(WallpaperCategoryFragment.class.getSimpleName());
                intent.putExtra("CategoryDTO", getItem(position));
                startActivity(intent);
            }
        };

        /**
         * Replaces all the rows in place rather than appending.
         */
        private void refreshData(ArrayList<CategoryDTO> list){
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CategoryDTO getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New row views store their child views in keyed tags, so findViewById runs once per
            // view, not on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_category, null);
                convertView.setTag(R.id.category_image ,convertView.findViewById(R.id.category_image));
                convertView.setTag(R.id.category_name ,convertView.findViewById(R.id.category_name));
                convertView.setOnClickListener(onClickListener);
            }
            // Reset on every bind, because a recycled view may have shown another position.
            convertView.setTag(position);
            CategoryDTO categoryDTO = getItem(position);

            ImageView imageView = (ImageView) convertView.getTag(R.id.category_image);
            // Requests a 400 by 400 image and passes the same empty-background drawable as both
            // drawable arguments.
            loadBitmap(imageView, new BitmapLoader.Params(BitmapLoader.Type.HTTP,
                    categoryDTO.getPhotoUrl(), 400, 400,
                    R.drawable.img_empty_background, R.drawable.img_empty_background));

            TextView textView = (TextView) convertView.getTag(R.id.category_name);
            textView.setText(categoryDTO.getName());
            return convertView;
        }
    }
}
