/*
 * Shows the current user's saved wallpapers in a three-column pull-to-refresh grid and opens
 * browse or delete screens from it. On creation it fills the grid from WallpaperDAO's local list,
 * asks the grid for a delayed refresh when that list is empty, and starts MyPaperAction. A refresh
 * runs fetchMyPaperList on ThreadPool, which posts a done or failed message to the handler. The
 * handler rereads the list from the DAO and hands it to DataAdapter. The right title button is
 * hidden whenever the list is empty. Tapping a cell opens WallpaperBrowserFragment and
 * long-pressing opens WallpaperDeleteFragment; both hide this fragment and go on the back stack.
 */
package com.prisanex.ccas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.action.MyPaperAction;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.ui.widget.LayoutHelper;
import com.prisanex.ccas.ui.widget.PullGridView;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.NetworkUtils;
import com.prisanex.ccas.util.ThreadPool;

import java.util.ArrayList;

public class WallpaperDataFragment extends BaseFragment implements View.OnClickListener, PullGridView.OnPullListChangeListener{
    public static final String TAG = "WallpaperDataFragment";
    private DataAdapter adapter;
    private View emptyView, btnRight;
    private PullGridView pullGridView;
    private int width, height;
    /**
     * True only between onRefresh and the next handler message, so refreshFinish is called only
     * for a refresh the grid itself started.
     */
    private boolean isRefresh = false;

    private final int WHAT_REFRESH_DONE = 10000;
    private final int WHAT_REFRESH_FAILED = 10001;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; this is how the worker's result reaches the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message can arrive after the fragment is detached, when getActivity() and the
            // views can no longer be used.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case WHAT_REFRESH_DONE:
                    if (isRefresh) {
                        isRefresh = false;
                        pullGridView.refreshFinish();
                    }
                    // The fetch stores its result through the DAO, so the list is reread here
                    // instead of being carried in the message.
                    ArrayList<WallpaperDTO> myPaperList = WallpaperDAO.getInstance().getMyPaperList(getUser().getUuid());
                    if (myPaperList.isEmpty()) {
                        btnRight.setVisibility(View.INVISIBLE);
                    } else {
                        btnRight.setVisibility(View.VISIBLE);
                    }
                    adapter.refreshData(myPaperList);
                    break;
                case WHAT_REFRESH_FAILED:
                    if (isRefresh) {
                        isRefresh = false;
                        pullGridView.refreshFinish();
                    }
                    // The failure toast tells a dead network apart from any other failed fetch.
                    if (NetworkUtils.isNetworkValid()) {
                        Toast.makeText(getActivity(), R.string.toast_refresh_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_network_invalid, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_wallpaper_data;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen pixel size recorded here is passed to the DAO fetch on every refresh.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        adapter = new DataAdapter();
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        btnRight = findViewById(R.id.title_btn_right);
        btnRight.setOnClickListener(this);
        emptyView = findViewById(R.id.wallpaper_empty);
        pullGridView = (PullGridView) findViewById(R.id.wallpaper_data_grid);
        pullGridView.setOnPullListChangeListener(this);
        pullGridView.showHeader(true);
        pullGridView.showFooter(false);
        pullGridView.setKey(null);
        pullGridView.getGridView().setNumColumns(3);
        pullGridView.getGridView().setCacheColorHint(Color.TRANSPARENT);
        pullGridView.getGridView().setVerticalScrollBarEnabled(false);
        pullGridView.getGridView().setAdapter(adapter);
        // Posted so it runs after the current setup. For example, a content width of 1000 gives 25
        // px vertical and 20 px horizontal spacing.
        pullGridView.post(new Runnable() {
            @Override
            public void run() {
                pullGridView.getGridView().setVerticalSpacing((int) (LayoutHelper.getContentWidth() * 0.025f));
                pullGridView.getGridView().setHorizontalSpacing((int) (LayoutHelper.getContentWidth() * 0.020f));
            }
        });

        // A non-empty cached list is shown at once. An empty one triggers a refresh 500 ms later
        // instead.
        ArrayList<WallpaperDTO> myPaperList = WallpaperDAO.getInstance().getMyPaperList(getUser().getUuid());
        if (myPaperList.size() > 0) {
            adapter.refreshData(myPaperList);
            btnRight.setVisibility(View.VISIBLE);
        } else {
            pullGridView.toDelayRefresh(500);
            btnRight.setVisibility(View.INVISIBLE);
        }
        MyPaperAction.getInstance().start();
    }

    /**
     * This fragment is hidden while the browse and delete screens are shown, and those may change
     * the stored list. The list is therefore reread each time it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ArrayList<WallpaperDTO> myPaperList = WallpaperDAO.getInstance().getMyPaperList(getUser().getUuid());
            if (myPaperList.isEmpty()) {
                btnRight.setVisibility(View.INVISIBLE);
            } else {
                btnRight.setVisibility(View.VISIBLE);
            }
            adapter.refreshData(myPaperList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back
            case R.id.title_btn_left:
                getActivity().finish();
                break;
            // Delete
            case R.id.title_btn_right:
                // The title delete button opens the delete screen with nothing preselected.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.hide(WallpaperDataFragment.this);
                transaction.add(R.id.fragment_container, WallpaperDeleteFragment.getInstance(null));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Set before the fetch is submitted so the handler knows to end the grid's refresh
        // indicator.
        isRefresh = true;
        fetchMyPaperList();
    }

    @Override
    public void onLoad() {

    }

    /**
     * Any Exception thrown by the DAO fetch is logged and reported as WHAT_REFRESH_FAILED. Success
     * is reported only after the DAO has stored the new list.
     */
    private void fetchMyPaperList() {
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what;
                try {
                    WallpaperDAO.getInstance().fetchMyPaperList(getUser().getUuid(), width, height);
                    what = WHAT_REFRESH_DONE;
                } catch (Exception e) {
                    LOG.error(TAG, "FetchMyPaperList Failed!", e);
                    what = WHAT_REFRESH_FAILED;
                }
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    /**
     * Keeps its own list that refreshData fills. getCount also switches the empty view on or off.
     */
    class DataAdapter extends BaseAdapter {
        private ArrayList<WallpaperDTO> data = new ArrayList<WallpaperDTO>();
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView rewrites the position tag on every bind, so a recycled cell reports the
                // position it currently shows.
                int position = (int)v.getTag();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.hide(WallpaperDataFragment.this);
                transaction.add(R.id.fragment_container, WallpaperBrowserFragment.getInstance(adapter.data, position, true, "0"));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        };
        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = (int)v.getTag();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.hide(WallpaperDataFragment.this);
                transaction.add(R.id.fragment_container, WallpaperDeleteFragment.getInstance(getItem(position).getId()));
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            }
        };

        /**
         * Clearing and then adding copies the entries into the adapter's own list, so later
         * changes to the caller's list object do not reach it. notifyDataSetChanged then makes the
         * grid requery the count and views.
         */
        private void refreshData(ArrayList<WallpaperDTO> list) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The empty view is toggled here because the grid calls getCount after every data
            // change.
            if (data.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            return data.size();
        }

        @Override
        public WallpaperDTO getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_wallpaper_data, null);
                // The image view is cached under the R.id.data_image tag key so rebinding skips
                // findViewById. The keyless tag is kept free for the position.
                convertView.setTag(R.id.data_image, convertView.findViewById(R.id.data_image));
                convertView.setOnClickListener(onClickListener);
                convertView.setOnLongClickListener(onLongClickListener);
            }
            convertView.setTag(position);
            WallpaperDTO data = getItem(position);
            ImageView imgPhoto = (ImageView) convertView.getTag(R.id.data_image);
            // Thumbnails are requested at 400 by 400, with img_empty_background passed for both
            // drawable slots.
            loadBitmap(imgPhoto, new BitmapLoader.Params(BitmapLoader.Type.HTTP, data.getThumbUrl(), 400, 400, R.drawable.img_empty_background, R.drawable.img_empty_background));
            return convertView;
        }
    }
}
