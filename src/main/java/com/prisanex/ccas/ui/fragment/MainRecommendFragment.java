/*
 * Shows recommended wallpapers in a pull-to-refresh list of three-column rows, under a header with
 * the user's name, avatar and score. Pull-down and pull-up gestures put an order code (0 refresh,
 * 1 load more) into pullOrderList. One PullTask on the thread pool waits on that list, takes the
 * codes first in, first out, and calls fetchRecommendList for each. That method fetches a page
 * from WallpaperDAO, drops wallpaper IDs already shown and posts the result to the main-thread
 * handler. The handler stops the pull indicator and either replaces or appends the adapter's data.
 * Cached recommendations are shown before the first network result, and the task is cancelled when
 * the view is destroyed.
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
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.ui.activity.WallpaperActivity;
import com.prisanex.ccas.ui.widget.LayoutHelper;
import com.prisanex.ccas.ui.widget.PullListView;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.NetworkUtils;
import com.prisanex.ccas.util.ThreadPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

public class MainRecommendFragment extends BaseFragment implements View.OnClickListener, PullListView.OnPullListChangeListener {

    public static final String TAG = "MainRecommendFragment";
    /**
     * 监听的广播Action
     */
    private final String[] ACTIONS = {"BROADCAST_CLEAR_CACHE"};
    /**
     * 控件
     */
    private PullListView pullListView;
    private ImageView headImage;
    private TextView headName;
    private TextView headScore;
    /**
     * 私有字段
     */
    private final ArrayList<Integer> pullOrderList = new ArrayList<Integer>();
    /**
     * Screen size in pixels, sent with every page request.
     */
    private int width;
    private int height;
    /**
     * 记录Key值
     */
    private String lastUser;
    /**
     * 已加载的壁纸ID, 用于去重
     */
    private Set<String> wallpaperSet = new HashSet<String>();
    /**
     * 私有变量
     */
    private boolean isRefresh = false;
    private boolean isLoad = false;
    /**
     * Number of the last page fetched successfully; 0 until the first fetch, which forces that
     * fetch to be a refresh.
     */
    private int lastPage = 0;
    /**
     * 私有类
     */
    private RecommendAdapter adapter;
    /**
     * 线程操作
     */
    private Future pullFuture;
    /**
     * 消息处理
     */
    private final int WHAT_REFRESH_DONE = 10000;
    private final int WHAT_REFRESH_FAILED = 10001;
    private final int WHAT_LOAD_DONE = 10002;
    private final int WHAT_LOAD_FAILED = 10003;
    private final int WHAT_GET_SCORE = 10004;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment and runs
     * results on the UI thread; the isAdded check drops results that arrive after detach, since
     * getActivity and getString need an attached fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // Also sent when a load request was turned into a refresh, so it finishes
                // whichever indicator is active.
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
                    // With a valid network the request itself failed; otherwise the toast reports
                    // the missing network.
                    if (NetworkUtils.isNetworkValid()) {
                        Toast.makeText(getActivity(), R.string.toast_refresh_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_network_invalid, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WHAT_LOAD_DONE:
                    if (isLoad) {
                        isLoad = false;
                        pullListView.loadFinish();
                    }
                    ArrayList<WallpaperDTO> loadList = msg.getData().getParcelableArrayList("WallpaperDTO");
                    adapter.loadData(loadList);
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
                case WHAT_GET_SCORE:
                    // Stores the score under the current user's uuid before showing it, so onStart
                    // can show it again from UserDAO.
                    UserDAO.getInstance().saveMyScore(getUser().getUuid(), msg.arg1);
                    headScore.setText(getString(R.string.main_score_number, msg.arg1));
                    break;
            }

        }
    };

    /**
     * 获取当前Fragment对应的名称
     *
     * @return Fragment对应的名称
     */
    @Override
    protected String getFragmentName() {
        return TAG;
    }

    /**
     * 获取当前Fragment对应的布局文件
     *
     * @return Fragment对应的布局文件
     */
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_main_recommend;
    }

    /**
     * 在当前Fragment对应的Activity创建完成后回调, 可在该方法内进行View的初始化
     *
     * @param savedInstanceState Activity重建的状态信息
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order of setup: record the user and screen size, start the pull task, build the header
        // and list, show cached data, then schedule a refresh only on first creation.
        super.onActivityCreated(savedInstanceState);
        // 记录Key值
        lastUser = getUser().getUuid();
        // 记录屏幕尺寸
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        // 适配器声明
        adapter = new RecommendAdapter();
        // 拉取任务
        pullFuture = ThreadPool.submit(new PullTask());
        // 顶部栏初始化
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_recommend, null);
        // Inflated with no parent and added as a list header, so it scrolls with the rows and is
        // not counted by the adapter.
        headView.findViewById(R.id.recommend_head_btn_more).setOnClickListener(this);
        headView.findViewById(R.id.recommend_head_btn_exchange).setOnClickListener(this);
        headImage = (ImageView) headView.findViewById(R.id.recommend_head_image);
        headName = (TextView) headView.findViewById(R.id.recommend_head_name);
        headScore = (TextView) headView.findViewById(R.id.recommend_head_score);
        // 列表初始化
        pullListView = (PullListView) findViewById(R.id.recommend_list);
        pullListView.setOnPullListChangeListener(this);
        pullListView.showFooter(true);
        pullListView.setKey(null);
        // 设置式样
        pullListView.getListView().setDivider(null);
        pullListView.getListView().setCacheColorHint(0);
        pullListView.getListView().setVerticalScrollBarEnabled(false);
        // 设置Header与适配器
        pullListView.getListView().addHeaderView(headView);
        // The header is added before setAdapter because older platform versions reject
        // addHeaderView after an adapter is set.
        pullListView.getListView().setAdapter(adapter);
        // 布局完成后设置分割线高度
        pullListView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout; the divider is 2.2% of the content width, e.g.
                // 1080 px gives 23 px after int truncation of 23.76.
                pullListView.getListView().setDividerHeight((int) (LayoutHelper.getContentWidth() * 0.022f));
            }
        });
        // 获取缓存信息
        adapter.refreshData(WallpaperDAO.getInstance().getRecommendCache(getUser().getUuid()));

        // 启动刷新
        if (savedInstanceState == null) {
            // A recreated fragment (savedInstanceState not null) keeps the cached list and starts
            // no automatic refresh.
            pullListView.toDelayRefresh(500);
        }
    }

    /**
     * 在当前Fragment显示时回调, 可在该方法内恢复一些定时或动画设定
     */
    @Override
    public void onStart() {
        // Runs on every start: the header and score are redrawn, and if another user is now signed
        // in, that user's cache is shown and a refresh is scheduled; otherwise the rows are only
        // redrawn.
        super.onStart();
        // 更新Header
        updateHeader();
        // Key发生更改时
        if (!lastUser.equals(getUser().getUuid())) {
            // 更新Key值
            lastUser = getUser().getUuid();
            // 获取缓存信息
            adapter.refreshData(WallpaperDAO.getInstance().getRecommendCache(getUser().getUuid()));
            // 开始刷新
            pullListView.toDelayRefresh(500);
        } else {
            // 通知刷新适配器
            adapter.notifyDataSetChanged();
        }
        headScore.setText(getString(R.string.main_score_number, UserDAO.getInstance().getMyScore(getUser().getUuid())));
    }

    /**
     * 在当前Fragment的View销毁时回调, 在该方法内停止拉取任务
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting the pull thread ends PullTask's loop and stops fetchRecommendList from
        // posting a late result.
        pullFuture.cancel(true);
    }

    /**
     * 更新Header信息
     */
    private void updateHeader() {
        // Type 0 shows a placeholder nickname, type 1 shows the nickname or falls back to the user
        // ID, and any other type shows the nickname and loads the photo URL at 200x200 with the
        // default head as placeholder.
        UserDTO userDTO = getUser();
        switch (userDTO.getType()) {
            case 0:
                headName.setText(R.string.temp_user_nickname);
                headImage.setImageResource(R.drawable.img_default_head);
                break;
            case 1:
                if (userDTO.getNickname() != null && !userDTO.getNickname().isEmpty()) {
                    headName.setText(userDTO.getNickname());
                } else {
                    headName.setText(userDTO.getUserId());
                }
                headImage.setImageResource(R.drawable.img_default_head);
                break;
            default:
                headName.setText(userDTO.getNickname());
                loadBitmap(headImage, new BitmapLoader.Params(BitmapLoader.Type.HTTP, userDTO.getPhotoUrl(), 200, 200,
                        R.drawable.img_default_head, R.drawable.img_default_head));
                break;
        }
    }

    /**
     * 点击事件
     *
     * @param v 事件原始View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onRefresh() {
        // The flag is set before queueing so the handler knows which indicator to close.
        isRefresh = true;
        addTask(0);
    }

    @Override
    public void onLoad() {
        isLoad = true;
        addTask(1);
    }

    private void addTask(int order) {
        // notify has to be called while holding the monitor; it wakes PullTask if it is blocked in
        // wait().
        synchronized (pullOrderList) {
            pullOrderList.add(order);
            pullOrderList.notify();
        }
    }

    /**
     * 列表刷新任务
     */
    private void fetchRecommendList(int order) {
        // Runs on the pull thread. A load request becomes a refresh when no page has been loaded
        // yet or the list is empty. A refresh asks for page 1 and clears wallpaperSet; a load asks
        // for lastPage + 1, e.g. lastPage 2 requests page 3 and then sets lastPage to 3. If the
        // DAO call throws, lastPage and wallpaperSet stay as they were.
        Bundle bundle = new Bundle();
        int what;
        try {
            // 1.获取数据
            if (lastPage == 0 || adapter.data.isEmpty()) {
                // 当前状态为刷新
                order = 0;
            }
            ArrayList<WallpaperDTO> list = WallpaperDAO.getInstance().fetchRecommendList(getUser().getUuid(), width, height, order != 0 ? lastPage + 1 : 1);

            // 2.更新页面类型
            if (order == 0) {
                lastPage = 1;
                wallpaperSet.clear();
            } else {
                lastPage++;
            }

            // 3.去除重复信息
            for (int i = list.size() - 1; i >= 0; i--) {
                // Walking backward lets remove(i) skip no items and keeps the last copy of a
                // repeat, e.g. [A, B, A] becomes [B, A].
                if (wallpaperSet.contains(list.get(i).getId())) {
                    list.remove(i);
                } else {
                    wallpaperSet.add(list.get(i).getId());
                }
            }

            // 4.发送数据
            what = order == 0 ? WHAT_REFRESH_DONE : WHAT_LOAD_DONE;
            bundle.putParcelableArrayList("WallpaperDTO", list);
        } catch (Exception e) {
            LOG.error(TAG, "FetchRecommendList Failed!", e);
            what = order == 0 ? WHAT_REFRESH_FAILED : WHAT_LOAD_FAILED;
        }
        // After an interrupt no message is sent; on failure the bundle stays empty, and the
        // failure cases do not read it.
        if (!Thread.currentThread().isInterrupted()) {
            Message message = handler.obtainMessage(what);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * 获取所有的Action
     *
     * @return 所有的Action数组
     */
    @Override
    protected String[] getBroadcastAction() {
        return ACTIONS;
    }

    /**
     * 广播接收器
     *
     * @param context 用于执行操作的上下文
     * @param intent  广播数据
     */
    @Override
    protected void onBroadcastReceive(Context context, Intent intent) {
        // Redraws the header and rows after the cache is cleared.
        if ("BROADCAST_CLEAR_CACHE".equals(intent.getAction())) {
            updateHeader();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 列表适配器
     */
    class RecommendAdapter extends BaseAdapter {

        /**
         * Flat list of wallpapers, three per row; the click listener passes it whole to the next
         * screen.
         */
        private ArrayList<WallpaperDTO> data = new ArrayList<WallpaperDTO>();

        /**
         * Replaces the whole list, for a refresh or for cached data.
         */
        private void refreshData(ArrayList<WallpaperDTO> list) {
            // 对数据进行初始化
            data.clear();
            data.addAll(list);
            // 刷新适配器
            notifyDataSetChanged();
        }

        /**
         * Appends one more page after the current items.
         */
        private void loadData(ArrayList<WallpaperDTO> list) {
            // 追加数据
            data.addAll(list);
            // 刷新适配器
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Rows, not items: 7 items give ceil(7 / 3) = 3 rows with one item in the last, and 0
            // items give 0 rows.
            return (int) Math.ceil(data.size() / 3.0f);
        }

        @Override
        public WallpaperDTO getItem(int position) {
            // Takes a flat item index; past the end it returns null, which bindCell uses to hide
            // unused cells in the last row.
            return position < data.size() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row p shows items 3p, 3p+1 and 3p+2; cells are set up only when a row is inflated, and
         * recycled rows reuse the cached tags.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend, null);
                initCell(convertView, R.id.recommend_cell_00);
                initCell(convertView, R.id.recommend_cell_01);
                initCell(convertView, R.id.recommend_cell_02);
            }
            bindCell(convertView, R.id.recommend_cell_00, position * 3);
            bindCell(convertView, R.id.recommend_cell_01, position * 3 + 1);
            bindCell(convertView, R.id.recommend_cell_02, position * 3 + 2);
            return convertView;
        }

        /**
         * Caches the child views in tags on the cell, and the cell on the row under its own id, so
         * binding needs no findViewById; the click listener is attached once.
         */
        private void initCell(View convertView, int id) {
            View cell = convertView.findViewById(id);
            cell.setTag(R.id.cell_image, cell.findViewById(R.id.cell_image));
            cell.setTag(R.id.cell_name, cell.findViewById(R.id.cell_name));
            cell.setTag(R.id.cell_score, cell.findViewById(R.id.cell_score));
            cell.setOnClickListener(onClickListener);
            convertView.setTag(id, cell);
        }

        /**
         * INVISIBLE rather than GONE keeps the three-column spacing of a part-filled row. The
         * cell's tag holds the flat index for the click listener. A score of 0 shows the free
         * text; any other value is shown negated, e.g. 5 becomes "-5".
         */
        private void bindCell(View convertView, int id, int position) {
            WallpaperDTO wallpaperDTO = getItem(position);
            View cell = (View) convertView.getTag(id);
            if (wallpaperDTO == null) {
                cell.setVisibility(View.INVISIBLE);
            } else {
                // 显示布局
                cell.setVisibility(View.VISIBLE);
                cell.setTag(position);
                // 图片
                ImageView imageView = (ImageView) cell.getTag(R.id.cell_image);
                loadBitmap(imageView, new BitmapLoader.Params(BitmapLoader.Type.HTTP, wallpaperDTO.getThumbUrl(),
                        400, 400, R.drawable.img_empty_background, R.drawable.img_empty_background));
                // 标题
                TextView name = (TextView) cell.getTag(R.id.cell_name);
                name.setText(wallpaperDTO.getName());
                TextView score = (TextView) cell.getTag(R.id.cell_score);
                // 积分
                int value = wallpaperDTO.getScore();
                if (value == 0) {
                    score.setText(R.string.free);
                } else {
                    score.setText("-" + value);
                }
            }
        }

        /**
         * 壁纸点击监听
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the wallpaper screen with the full loaded list and the index of the tapped
                // item, using the browser fragment's class name as the action and category "0".
                int position = (Integer) view.getTag();
                Intent intent = new Intent(getActivity(), WallpaperActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(WallpaperBrowserFragment.class.getSimpleName());
                intent.putExtra("WallpaperDTO", adapter.data);
                intent.putExtra("index", position);
                intent.putExtra("category_id", "0");
                startActivity(intent);
            }
        };
    }

    /**
     * 列表数据拉取线程
     */
    class PullTask implements Runnable {

        @Override
        public void run() {
            // The only consumer of pullOrderList. The while loop re-checks for an empty queue
            // after each wake-up, and the head is taken so orders run first in, first out. The
            // fetch runs outside the lock so addTask never blocks on the network. On
            // InterruptedException the flag is set again so the loop condition exits.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    int order;
                    // 获取数据分配的拉取标识
                    synchronized (pullOrderList) {
                        while (pullOrderList.isEmpty()) {
                            pullOrderList.wait();
                        }
                        order = pullOrderList.remove(0);
                    }
                    // 拉取列表
                    fetchRecommendList(order);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
