/*
 * Shows one wallpaper category as a pull-to-refresh list of rows holding three thumbnails each,
 * with feed ads placed on even rows. Pull gestures queue an order (0 for refresh, 1 for load more)
 * in pullOrderList. A single PullTask on the thread pool waits on that list and runs
 * fetchWallpaperList, which pages through WallpaperDAO, drops duplicates and posts the result to
 * handler, which updates CategoryAdapter on the main thread. Ads requested by getDspAD reach the
 * adapter through uiUpdate, and setClickAdEvent records touch coordinates that are sent with each
 * ad click.
 */
package com.prisanex.ccas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.AdShow;
import com.lorsatix.Logger;
import com.lorsatix.RequestManager;
import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.model.dto.CategoryDTO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.ui.widget.LayoutHelper;
import com.prisanex.ccas.ui.widget.PullListView;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.NetworkUtils;
import com.prisanex.ccas.util.ThreadPool;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class WallpaperCategoryFragment extends BaseFragment implements PullListView.OnPullListChangeListener, View.OnClickListener {
    public static final String TAG = "WallpaperCategoryFragment";

    public static final String UX_A = "UX_A";//x 轴 Up  Action point 绝对值
    public static final String UY_A = "UY_A";//Y 轴 Up  Action point 绝对值
    public static final String UX_R = "UX_R";//x 轴 Up  Relative point 相对值
    public static final String UY_R = "UY_R";//Y 轴 Up  Relative point 相对值

    public static final String DX_A = "DX_A";//x 轴 Down Action point 绝对值
    public static final String DY_A = "DY_A";//Y 轴 Down Action point 绝对值
    public static final String DX_R = "DX_R";//x 轴 Down  Relative point 相对值
    public static final String DY_R = "DY_R";//Y 轴 Down  Relative point 相对值

    /**
     * Queue of pending pull orders shared by the UI thread (addTask) and the PullTask worker;
     * every access synchronizes on this list, and it is also the monitor the worker waits on.
     */
    private final ArrayList<Integer> pullOrderList = new ArrayList<Integer>();

    /**
     * Ids of every wallpaper delivered since the last refresh, used by fetchWallpaperList to drop
     * repeats across pages; only the worker thread touches it.
     */
    private Set<String> wallpaperSet = new HashSet<String>();

    private PullListView pullListView;

    private CategoryAdapter adapter;
    private CategoryDTO categoryDTO;

    /**
     * Handle to the running PullTask, kept so onDestroyView can interrupt it.
     */
    private Future pullFuture;

    /**
     * Screen size in pixels, passed to the DAO with each fetch request.
     */
    private int width ;
    private int height ;

    /**
     * Set on the UI thread when a pull starts, so handler knows which indicator (header or footer)
     * to close when the result arrives.
     */
    private boolean isRefresh = false;
    private boolean isLoad = false;

    /**
     * Number of the last page fetched; 0 means nothing has been fetched yet, which forces the next
     * fetch to be a refresh of page 1.
     */
    private int lastPage = 0;

    /**
     * Message codes posted from the worker to handler; the first two answer a refresh, the last
     * two a load.
     */
    private final int WHAT_REFRESH_DONE = 10000;
    private final int WHAT_REFRESH_FAILED = 10001;
    private final int WHAT_LOAD_DONE = 10002;
    private final int WHAT_LOAD_FAILED = 10003;

    /**
     * Stores the category in the arguments Bundle so it survives fragment recreation;
     * onActivityCreated reads it back under the same key.
     */
    public static WallpaperCategoryFragment getInstance(CategoryDTO categoryDTO) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CategoryDTO", categoryDTO);
        WallpaperCategoryFragment instance = new WallpaperCategoryFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_wallpaper_category;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        categoryDTO = getArguments().getParcelable("CategoryDTO");
        adapter = new CategoryAdapter();

        pullFuture = ThreadPool.submit(new PullTask());

        findViewById(R.id.title_btn_left).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.category_title);
        title.setText(categoryDTO.getName());

        pullListView = (PullListView) findViewById(R.id.wallpaper_category_list);

        pullListView.setOnPullListChangeListener(this);
        pullListView.showHeader(true);
        pullListView.showFooter(true);
        pullListView.setKey(null);

        pullListView.getListView().setDivider(null);
        pullListView.getListView().setCacheColorHint(0);
        pullListView.getListView().setVerticalScrollBarEnabled(false);
        pullListView.getListView().setAdapter(adapter);
        // Posted so the divider height is set on the UI thread after the current setup has run.
        pullListView.post(new Runnable() {
            @Override
            public void run() {
                pullListView.getListView().setDividerHeight((int) (LayoutHelper.getContentWidth() * 0.022f));
            }
        });

        adapter.refreshData(WallpaperDAO.getInstance().getWallpaperCache(getUser().getUuid(), categoryDTO.getId()));

        getDspAD();

        if (savedInstanceState == null) {
            pullListView.toDelayRefresh(500);
        }
    }

    /**
     * Interrupting the worker ends its loop and keeps a fetch that finishes later from posting a
     * message.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pullFuture.cancel(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                getActivity().finish();
                break;
        }
    }

    /**
     * Called by PullListView on a pull-down; the flag is set before queuing so handler can close
     * the header when the result comes back.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        addTask(0);
    }

    /**
     * Called by PullListView on a pull-up at the end of the list; order 1 asks the worker for the
     * next page.
     */
    @Override
    public void onLoad() {
        isLoad = true;
        addTask(1);
    }

    /**
     * notify wakes the single PullTask waiting in wait(); orders run in FIFO order, and repeated
     * pulls are each queued and each fetched.
     */
    private void addTask(int order) {
        Logger.e("WallpaperCategoryFragment  ---->> addTask 拉取壁纸");
        synchronized (pullOrderList) {
            pullOrderList.add(order);
            pullOrderList.notify();
        }
    }

    /**
     * Runs on the main thread, so all adapter and PullListView changes happen there; messages
     * arriving after the fragment is detached are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // A refresh result may answer a load, because fetchWallpaperList turns a load into
                // a refresh when nothing is loaded yet, so whichever indicator is active gets
                // closed.
                case WHAT_REFRESH_DONE:
                    if (isRefresh) {
                        isRefresh = false;
                        pullListView.refreshFinish();
                    } else if (isLoad) {
                        isLoad = false;
                        pullListView.loadFinish();
                    }
                    ArrayList<WallpaperDTO> refreshList = msg.getData().getParcelableArrayList("WallpaperDTO");
                    adapter.refreshData(refreshList);
                    break;
                case WHAT_REFRESH_FAILED:
                    if (isRefresh) {
                        isRefresh = false;
                        pullListView.refreshFinish();
                    } else if (isLoad) {
                        isLoad = false;
                        pullListView.loadFinish();
                    }
                    // The toast text depends on whether the failure came with no network.
                    if (NetworkUtils.isNetworkValid()) {
                        Toast.makeText(getActivity(), R.string.toast_refresh_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_network_invalid, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Appends the page; another ad is requested only when the page had items, so ads
                // keep pace with the rows added.
                case WHAT_LOAD_DONE:
                    if (isLoad) {
                        isLoad = false;
                        pullListView.loadFinish();
                    }
                     ArrayList<WallpaperDTO> loadList = msg.getData().getParcelableArrayList("WallpaperDTO");
                    adapter.loadData(loadList);
                    if (loadList !=null&&loadList.size()>0){//如果有数据 添加广告
                        getDspAD();
                    }
                    break;
                case WHAT_LOAD_FAILED:
                    if (isLoad) {
                        isLoad = false;
                        pullListView.loadFinish();
                    }
                    if (NetworkUtils.isNetworkValid()) {
                        Toast.makeText(getActivity(), R.string.toast_load_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_network_invalid, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    /**
     * Runs on the worker thread. A refresh fetches page 1 and resets paging; a load fetches
     * lastPage + 1. For example, after pages 1 and 2, a load asks for page 3 and sets lastPage to
     * 3. Because lastPage changes only after the DAO call returns, a failed fetch leaves paging as
     * it was.
     */
    private void fetchWallpaperList(int order) {
        Bundle bundle = new Bundle();
        int what;
        try {
            // A load with no page fetched or an empty list is handled as a refresh, so it asks for
            // page 1 and clears the seen set.
            if (lastPage == 0 || adapter.data.isEmpty()) {
                order = 0;
            }
            ArrayList<WallpaperDTO> list = WallpaperDAO.getInstance().fetchWallpaperList(getUser().getUuid(), width, height,
                    categoryDTO.getId(), order == 0 ? 1 : lastPage + 1);
            if (order == 0) {
                lastPage = 1;
                wallpaperSet.clear();
            } else {
                lastPage++;
            }
            // Walking from the end lets items be removed without shifting those not yet checked.
            // Within one page the last copy is kept: ids [a, b, a] give [b, a]. Items already
            // delivered on earlier pages since the refresh are also dropped.
            for (int index = list.size() - 1; index >= 0; index--) {
                if (wallpaperSet.contains(list.get(index).getId())) {
                    list.remove(index);
                } else {
                    wallpaperSet.add(list.get(index).getId());
                }
            }

            if (order == 0) {
                what = WHAT_REFRESH_DONE;
            } else {
                what = WHAT_LOAD_DONE;
            }
            bundle.putParcelableArrayList("WallpaperDTO", list);

        } catch (Exception e) {
            LOG.error(TAG, "FetchRecommendList Failed!", e);
            if (order == 0) {
                what = WHAT_REFRESH_FAILED;
            } else {
                what = WHAT_LOAD_FAILED;
            }
        }
        // Set when onDestroyView cancels the future; the result is then dropped instead of being
        // posted to a fragment whose view is gone.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        Message message = handler.obtainMessage(what);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Feeds a list in which each row shows three wallpapers, so list positions are row numbers
     * while data indexes are flat wallpaper indexes.
     */
    class CategoryAdapter extends BaseAdapter {
        private ArrayList<WallpaperDTO> data = new ArrayList<WallpaperDTO>();

        /**
         * The clicked cell's tag holds its flat wallpaper index, set in bindCell. The browser gets
         * the whole list plus that index, and this fragment is hidden rather than removed, so Back
         * returns to it with its scroll state.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.hide(WallpaperCategoryFragment.this);
                transaction.add(R.id.fragment_container, WallpaperBrowserFragment.getInstance(adapter.data, position, false, categoryDTO.getId()));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        };


        /**
         * Replaces the whole list; used for the cached data and for refresh results.
         */
        private void refreshData(ArrayList<WallpaperDTO> list) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }

        private void loadData(ArrayList<WallpaperDTO> list) {
            data.addAll(list);
            notifyDataSetChanged();
        }

        /*******************************************************************************/
        /*************************************广告***************************************/
        /*******************************************************************************/
        List<AdShow> adList = new ArrayList<>();

        /**
         * 加载广告view
         */
        private void loadADData(AdShow adShow) {
            adList.add(adShow);
            notifyDataSetChanged();
        }

        private void clearADData() {
            adList.clear();
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Rows are the wallpaper count divided by three, rounded up: 7 wallpapers give 3 rows,
            // and the last row shows one cell.
            int size = 0;
            if (data != null) {
                size = (int) (Math.ceil((float) data.size() / 3)); //向上取整
            }
            return size;
        }

        /**
         * Takes a flat wallpaper index, not a row; indexes past the end return null, which
         * bindCell uses to hide empty cells in the last row.
         */
        @Override
        public WallpaperDTO getItem(int position) {
            return position < data.size() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend, null);
                initCell(convertView, R.id.recommend_cell_00);
                initCell(convertView, R.id.recommend_cell_01);
                initCell(convertView, R.id.recommend_cell_02);
                initAd(convertView);
            }
            //绑定广告模块
            bindAD(convertView, R.id.ad_content, position);
            bindCell(convertView, R.id.recommend_cell_00, position * 3);
            bindCell(convertView, R.id.recommend_cell_01, position * 3 + 1);
            bindCell(convertView, R.id.recommend_cell_02, position * 3 + 2);
            return convertView;
        }

        /**
         * Uses the ad slot cached by initAd and tags it with the row number before deciding
         * whether an ad shows on this row.
         */
        private void bindAD(View convertView, int adContentResId, int position) {
            RelativeLayout acContent = (RelativeLayout) convertView.getTag(adContentResId);
            acContent.setTag(position);
            RelativeLayout adView = (RelativeLayout) convertView.findViewById(R.id.ad_stream);
            setADViewAction(acContent, adView, position);

        }


        /**
         * Maps an even row to ad index row / 2 (row 0 to ad 0, row 4 to ad 2). Returns null when
         * that ad has not arrived yet or was already clicked, so the row shows no ad.
         */
        public AdShow getAdPosition(int position){
            int adPosition = 0;
            //每一个广告间隔叠加一个item    //每两个item 可以插入一个广告
            for (int i = 0; i < adList.size(); i++) {
                if (position == 0) {
                    adPosition = 0;
                } else {
                    adPosition = position / 2;//根据每两行插入一个解析得到位置
                }
                if (adPosition < adList.size()) {
                    AdShow adShow = adList.get(adPosition);
                    if (!adShow.isShowed) {
                        return adShow;
                    }
                }
            }

            return null;
        }

        /**
         * Only even rows can carry an ad; odd rows, rows with no matching ad and any exception
         * while attaching the view all collapse the slot to GONE, so a failed ad never breaks the
         * list.
         */
        private void setADViewAction(RelativeLayout adContent, RelativeLayout adView, final int position) {
            if (position % 2 == 0) {//每两行 插入一个ad
                Logger.e("set view*************position =================>  " + position);
                try {
                    Logger.e("广告数量*************=================>  " + adList.size());
                    if (adList != null && adList.size() > 0) {
                        final AdShow adShow = getAdPosition(position);
                        Logger.e("广告实体*************=================>  " + adShow);
                        if (null != adShow) {
                            adView.removeAllViews();
                            LinearLayout mllDspName = new LinearLayout(getActivity());
                            //解决 添加父view 问题
                            if (adShow.adContainer.getParent() != null) {
                                Logger.e("显示广告************* 已经有父容器 =================>  ");
                                ViewGroup parent = (ViewGroup) adShow.adContainer.getParent();
                                Logger.e("显示广告************* 去除父容器容器 =================>  ");
                                parent.removeViewAt(0);
                            }
                            //添加到adView
                            adView.addView(adShow.adContainer);
                            mllDspName.setBackgroundColor(Color.TRANSPARENT);
                            RelativeLayout.LayoutParams rlParams =
                                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            mllDspName.setLayoutParams(rlParams);
                            adView.addView(mllDspName);

                            // The container is passed as both the click target and the view whose
                            // screen position is used for relative coordinates.
                            setClickAdEvent(adShow.adContainer,adShow.adContainer,adShow);

                            Logger.e("显示广告************* ad.isShowed =================>  " + adShow.isShowed);

                            if (!adShow.isShowed) {
                                Logger.e("显示广告*************position =================>  " + position);
                                adContent.setVisibility(View.VISIBLE);

                            } else {
                                adContent.setVisibility(View.GONE);
                                Logger.e("隐藏广告*************position =================>  " + position);
                            }

                        } else {
                            adContent.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    adContent.setVisibility(View.GONE);
                    Logger.e("展示广告失败:" + e.toString());
                }

            } else {
                Logger.e("*************position =================>  " + position);
                adContent.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the ad slot views in the row's tags so binding does not search the layout on
         * every scroll.
         */
        private void initAd(View convertView) {
            convertView.setTag(R.id.ad_content, convertView.findViewById(R.id.ad_content));
            convertView.setTag(R.id.ad_stream, convertView.findViewById(R.id.ad_stream));

        }

        /**
         * Caches each cell's image, name and score views in the cell's own tags and the cell
         * itself in the row's tag under its id, so bindCell can reach them without findViewById.
         */
        private void initCell(View convertView, int res) {
            View cell = convertView.findViewById(res);
            cell.setTag(R.id.cell_image, cell.findViewById(R.id.cell_image));
            cell.setTag(R.id.cell_name, cell.findViewById(R.id.cell_name));
            cell.setTag(R.id.cell_score, cell.findViewById(R.id.cell_score));
            cell.setOnClickListener(onClickListener);
            convertView.setTag(res, cell);
        }

        /**
         * The cell's tag is overwritten with its flat wallpaper index, which the shared click
         * listener reads; child views are still reached through the id-keyed tags.
         */
        private void bindCell(View convertView, int res, int position) {
            WallpaperDTO wallpaperDTO = getItem(position);
            View cell = (View) convertView.getTag(res);
            if (wallpaperDTO == null) {
                cell.setVisibility(View.INVISIBLE);
                return;
            } else {
                cell.setVisibility(View.VISIBLE);
            }
            cell.setTag(position);

            ImageView imageView = (ImageView) cell.getTag(R.id.cell_image);
            // Thumbnails are requested over HTTP at 400 by 400, with the empty background drawable
            // used for both placeholder slots.
            loadBitmap(
                    imageView,
                    new BitmapLoader.Params(BitmapLoader.Type.HTTP, wallpaperDTO.getThumbUrl(), 400, 400,
                            R.drawable.img_empty_background, R.drawable.img_empty_background)
            );

            TextView name = (TextView) cell.getTag(R.id.cell_name);
            name.setText(wallpaperDTO.getName());
            TextView score = (TextView) cell.getTag(R.id.cell_score);
            int value = wallpaperDTO.getScore();
            // A score of 0 shows the free label; any other value is shown with a minus sign, so 30
            // becomes "-30".
            if (value == 0) {
                score.setText(R.string.free);
            } else {
                score.setText("-" + value);

            }
        }
    }

    /**
     * Each call requests one feed ad into a new container layout; a successful reply yields at
     * most one AdShow, posted to uiUpdate.
     */
    private void getDspAD() {

        Logger.e("开始请求信息流广告");
        RelativeLayout view = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams AdParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(AdParams);
        RequestManager.commonRequest(4, view, new DspAdApi.ICallback() {

            @Override
            public void onSuccess(String moduleId, Bundle bundle) {
                // The callback may run off the main thread, so the ad goes through uiUpdate
                // instead of touching the adapter here. Only entities whose DSP type is 4 are
                // wrapped; any other reply is dropped.
                if (bundle != null) {
                    Logger.e("[新框架] 信息流 ");
                    ZZAdEntity zzAdEntity = (ZZAdEntity) bundle.getSerializable("zzAdEntity");
                    if (zzAdEntity != null) {
                        if (zzAdEntity.getDspType() == 4) {
                            AdShow adShow = new AdShow();
                            adShow.isShowed = false;
                            adShow.isShowFeedBack = false;
                            adShow.ad = zzAdEntity;
                            adShow.adContainer = view;
                            Message message = uiUpdate.obtainMessage(1, adShow);
                            uiUpdate.sendMessage(message);
                        }
                    }
                }

            }

            @Override
            public void onFail(String moduleId, Bundle bundle) {

                Logger.e("[新框架] 开屏 请求失败");
            }
        });


    }


    /**
     * Moves each new AdShow onto the main thread and into the adapter; a failure while adding is
     * only logged.
     */
    Handler uiUpdate = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                adapter.loadADData((AdShow) msg.obj);
            } catch (Exception e) {
                Logger.e("信息流视图加载失败" + e.getMessage());

            }
        }
    };

    /**
     * Coordinates of the current ad touch gesture, keyed by the constants above; cleared on each
     * ACTION_DOWN and sent with the click report.
     */
    private Map<String, Integer> mClickCoordinatesMap = null;

    /**
     * Attaches two listeners to an ad view. The touch listener only records positions and returns
     * false, so the click listener still fires; the click then reports the ad with the recorded
     * coordinates.
     */
    public void setClickAdEvent(View view, final View parentView,final    AdShow adShow ) {

        if (view != null) {
            view.setTag(parentView);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            final int dx_a = StringUtils.floatToInt(event.getRawX(), 0);
                            final  int dy_a = StringUtils.floatToInt(event.getRawY(), 0);
                            int dx_r = StringUtils.floatToInt(event.getX(), 0);
                            int dy_r = StringUtils.floatToInt(event.getY(), 0);
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (mClickCoordinatesMap == null) {
                                    mClickCoordinatesMap = new HashMap<String, Integer>();
                                } else {
                                    mClickCoordinatesMap.clear();
                                }
                                // The down point is made relative to the tagged parent's screen
                                // position when that position is known: a raw x of 300 with the
                                // parent at x = 100 gives 200. Otherwise the offset within the
                                // touched view itself is kept.
                                if (v.getTag() != null && v.getTag() instanceof View) {
                                    int coord[] = new int[2];
                                    try {
                                        ((View) v.getTag()).getLocationOnScreen(coord);
                                    } catch (Throwable e) {
                                        if (e != null) {
                                            LogUtils.printStackTrace(e);
                                        }
                                    }
                                    if (coord[0] > 0 || coord[1] > 0) {
                                        dx_r = dx_a - coord[0];
                                        dy_r = dy_a - coord[1];
                                    }
                                }

                                mClickCoordinatesMap.put(DX_A, dx_a);
                                mClickCoordinatesMap.put(DY_A, dy_a);
                                mClickCoordinatesMap.put(DX_R, dx_r);
                                mClickCoordinatesMap.put(DY_R, dy_r);
                            } else {
                                // Up and cancel points are added only after a down has created the
                                // map; they use offsets within the touched view.
                                if (mClickCoordinatesMap != null) {

                                    mClickCoordinatesMap.put(UX_A, dx_a);
                                    mClickCoordinatesMap.put(UY_A, dy_a);
                                    mClickCoordinatesMap.put(UX_R, dx_r);
                                    mClickCoordinatesMap.put(UY_R, dy_r);

                                }
                                LogUtils.d("DSP", "坐标信息::->" + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));
                            }
                            break;
                    }

                    return false;

                }
            });


            // The clicked ad is hidden, reported and marked shown; the refresh makes getAdPosition
            // skip it, so its row shows no ad from then on.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentView.setVisibility(View.GONE);
                    DspAdManager.clickAd(adShow.ad, mClickCoordinatesMap);
                    adShow.isShowed=true;
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * 列表数据拉取线程
     */
    class PullTask implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    int order;
                    synchronized (pullOrderList) {
                        while (pullOrderList.isEmpty()) {
                            pullOrderList.wait();
                        }
                        order = pullOrderList.remove(0);
                    }
                    fetchWallpaperList(order);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
