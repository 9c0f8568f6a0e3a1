/*
 * Lets the user multi-select saved wallpapers, then delete them or apply them as the wallpaper or
 * a timed rotation. The selectSet of wallpaper ids is shared by the select-all button, the
 * per-cell toggles, and the delete and set actions. updateSelectButton keeps both button labels in
 * step with its size. Delete asks for confirmation, removes the ids through the DAO, restarts
 * MyPaperAction and reloads the grid. Set runs on ThreadPool and copies or downloads each selected
 * photo into the wallpaper files. One selection is applied through WallpaperManager, while several
 * are stored as the timer set. WallpaperService is then started, and the handler closes the
 * loading dialog and, on success, pops back.
 */
package com.prisanex.ccas.ui.fragment;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.R;
import com.prisanex.ccas.model.action.MyPaperAction;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.service.WallpaperService;
import com.prisanex.ccas.ui.dialog.ConfirmDialog;
import com.prisanex.ccas.ui.widget.LayoutHelper;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.BitmapUtils;
import com.prisanex.ccas.util.FileUtils;
import com.prisanex.ccas.util.HttpLoader;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

public class WallpaperDeleteFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "WallpaperDeleteFragment";
    private DataAdapter adapter;
    private TextView btnSelect, btnSet;
    private GridView gridView;
    private Set<String> selectSet;
    private ConfirmDialog confirmDialog;
    /**
     * Kept so that cancelling the loading dialog can interrupt the running set task.
     */
    private Future timerFuture;

    private final int WHAT_SET_TIMER_DONE = 10000;
    private final int WHAT_SET_TIMER_FAILED = 10001;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case WHAT_SET_TIMER_DONE:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), R.string.toast_set_timer_done, Toast.LENGTH_SHORT).show();
                    // Only success returns to the previous screen. A failure just closes the
                    // dialog and keeps the selection.
                    getFragmentManager().popBackStack();
                    break;
                case WHAT_SET_TIMER_FAILED:
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null id means nothing is preselected. A non-null id starts the screen with that one
     * wallpaper selected.
     */
    public static WallpaperDeleteFragment getInstance(String selectId) {
        Bundle bundle = new Bundle();
        bundle.putString("select_id", selectId);
        WallpaperDeleteFragment fragment = new WallpaperDeleteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_wallpaper_delete;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filled before updateSelectButton runs, so a preselected id already counts toward the
        // labels.
        selectSet = new HashSet<String>();
        String selectId = getArguments().getString("select_id");
        if (selectId != null) {
            selectSet.add(selectId);
        }

        adapter = new DataAdapter();
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.title_btn_right).setOnClickListener(this);
        findViewById(R.id.wallpaper_btn_del).setOnClickListener(this);
        btnSelect = (TextView) findViewById(R.id.title_select);
        btnSet = (TextView) findViewById(R.id.wallpaper_btn_set_timer);
        btnSet.setOnClickListener(this);
        btnSet.setText(R.string.wallpaper_set_paper);
        gridView = (GridView) findViewById(R.id.wallpaper_delete_grid);
        gridView.setNumColumns(3);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(adapter);
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setVerticalSpacing((int) (LayoutHelper.getContentWidth() * 0.025f));
                gridView.setHorizontalSpacing((int) (LayoutHelper.getContentWidth() * 0.020f));
            }
        });
        // Must follow the adapter's creation because it reads adapter.data.
        updateSelectButton();
    }

    private void updateSelectButton() {
        // Compares counts only. For example, with 5 wallpapers and 5 ids selected the label
        // becomes "select none"; with 4 selected it reads "select all".
        if (selectSet.size() != adapter.data.size()) {
            btnSelect.setText(R.string.select_all);
        } else {
            btnSelect.setText(R.string.select_none);
        }
        // More than one id switches the button to the timer label. Zero or one shows the
        // single-wallpaper label.
        if (selectSet.size() > 1) {
            btnSet.setText(R.string.wallpaper_set_timer);
        } else {
            btnSet.setText(R.string.wallpaper_set_paper);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back
            case R.id.title_btn_left:
                getFragmentManager().popBackStack();
                break;
            // Select
            case R.id.title_btn_right:
                // Acts as a toggle. When not everything is selected, every id is added and the set
                // ignores duplicates; when everything is selected, the set is cleared.
                if (selectSet.size() != adapter.data.size()) {
                    for (WallpaperDTO data : adapter.data) {
                        selectSet.add(data.getId());
                    }
                } else {
                    selectSet.clear();
                }
                updateSelectButton();
                adapter.notifyDataSetChanged();
                break;
            // Set Timer List
            case R.id.wallpaper_btn_set_timer:
                if (selectSet.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.toast_select_paper, Toast.LENGTH_SHORT).show();
                } else {
                    setTimerList();
                }
                break;
            // Delete
            case R.id.wallpaper_btn_del:
                if (selectSet.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.toast_select_paper, Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog();
                }
                break;
        }
    }

    private void showConfirmDialog() {
        // The dialog is built once and reused. Its delete listener reads selectSet at click time,
        // so it acts on the current selection.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setText(getString(R.string.prompt), getString(R.string.wallpaper_delete_confirm));
            confirmDialog.setLeftButton(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setRightButton(getString(R.string.str_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Runs on the main thread. The selection is cleared before the reload so no
                    // deleted id stays selected.
                    WallpaperDAO.getInstance().deleteMyPaper(getUser().getUuid(), selectSet);
                    MyPaperAction.getInstance().start();
                    selectSet.clear();
                    adapter.refreshData();
                }
            });
        }
        confirmDialog.show();
    }

    private void setTimerList() {
        // Cancelling the dialog cancels the future with interruption. The task checks the
        // interrupt flag before applying anything and before posting, so a cancelled run neither
        // changes the wallpaper nor messages the handler.
        showLoadingDialog(getString(R.string.dialog_sync_wallpaper), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (timerFuture != null) {
                    timerFuture.cancel(true);
                }
            }
        });
        timerFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what;
                try {
                    // Clearing first leaves only this selection's files in the wallpaper folder.
                    // The single-selection branch relies on that when it takes element 0 of the
                    // listing.
                    FileUtils.clearWallpaperFile();
                    for (String id : selectSet) {
                        // An id missing from the adapter's list returns null here. The next line
                        // then throws, and the run ends as WHAT_SET_TIMER_FAILED.
                        WallpaperDTO data = adapter.getPaperData(id);
                        downloadWallpaper(id, data.getPhotoUrl());
                    }
                    if (!Thread.currentThread().isInterrupted()) {
                        // With one wallpaper, the file is decoded to the manager's desired minimum
                        // size, set, and recycled. The timer set is then emptied and the interval
                        // zeroed, so no rotation continues.
                        if (selectSet.size() == 1) {
                            WallpaperManager wm = WallpaperManager.getInstance(getActivity());
                            File imageFile = FileUtils.listWallpaperFile()[0];
                            Bitmap bitmap = BitmapUtils.decodeWallpaper(imageFile.getPath(), wm.getDesiredMinimumWidth(), wm.getDesiredMinimumHeight());
                            wm.setBitmap(bitmap);
                            bitmap.recycle();
                            SystemDAO.getInstance().setTimerSet(new HashSet<String>());
                            SystemDAO.getInstance().setTimerConfig(0);
                        } else {
                            SystemDAO.getInstance().setTimerSet(selectSet);
                            // With several wallpapers, an interval already configured is kept.
                            // Only a zero interval is replaced with one hour.
                            if (SystemDAO.getInstance().getTimerConfig() == 0) {
                                SystemDAO.getInstance().setTimerConfig(AlarmManager.INTERVAL_HOUR);
                            }
                        }
                        // The service receives this action in both branches.
                        Intent intent = new Intent(AppContext.getContext(), WallpaperService.class);
                        intent.setAction("INTENT_TIMER_WALLPAPER_CHANGE");
                        AppContext.getContext().startService(intent);
                    }
                    what = WHAT_SET_TIMER_DONE;
                } catch (Throwable e) {
                    LOG.error(TAG, "SetTimerList Failed!", e);
                    what = WHAT_SET_TIMER_FAILED;
                }
                // An interrupted run posts nothing, because cancelling the dialog has already
                // closed it.
                if (!Thread.currentThread().isInterrupted()) {
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    /**
     * Copies the locally cached bitmap file for the URL if one exists, and otherwise downloads the
     * photo into the wallpaper file. Errors are only logged, so one failed photo does not stop the
     * others.
     */
    private void downloadWallpaper(String id, String photoUrl) {
        try {
            File paperFile = FileUtils.createWallpaperFile(id);
            File imageFile = FileUtils.createBitmapFile(photoUrl);
            if (imageFile.exists() && imageFile.isFile()) {
                FileUtils.copyFile(imageFile.getPath(), paperFile.getPath());
            } else {
                HttpLoader.download(photoUrl, paperFile, 30000, null);
            }
        } catch (Exception e) {
            LOG.error(TAG, "Download Wallpaper Failed!", e);
        }
    }

    class DataAdapter extends BaseAdapter {
        /**
         * Loaded from the DAO when the adapter is constructed. refreshData replaces the reference
         * with a freshly read list.
         */
        private ArrayList<WallpaperDTO> data = WallpaperDAO.getInstance().getMyPaperList(getUser().getUuid());
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this cell's id in the shared selection, then refreshes the labels and
                // the checkmarks.
                int position = (int) v.getTag();
                WallpaperDTO data = getItem(position);
                if (selectSet.contains(data.getId())) {
                    selectSet.remove(data.getId());
                } else {
                    selectSet.add(data.getId());
                }
                updateSelectButton();
                notifyDataSetChanged();
            }
        };

        /**
         * Performs a linear search by id and returns null when no entry matches.
         */
        private WallpaperDTO getPaperData(String id) {
            for (WallpaperDTO data : data) {
                if (id.equals(data.getId())) {
                    return data;
                }
            }
            return null;
        }

        private void refreshData() {
            data = WallpaperDAO.getInstance().getMyPaperList(getUser().getUuid());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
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
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_wallpaper_delete, null);
                convertView.setTag(R.id.delete_image, convertView.findViewById(R.id.delete_image));
                convertView.setTag(R.id.delete_checkbox, convertView.findViewById(R.id.delete_checkbox));
                convertView.setOnClickListener(onClickListener);
            }
            // The position tag is rewritten on each bind. The checkbox state is also recomputed
            // from selectSet every time, so a recycled cell never keeps another item's checkmark.
            convertView.setTag(position);
            WallpaperDTO data = getItem(position);
            ImageView imgPhoto = (ImageView) convertView.getTag(R.id.delete_image);
            loadBitmap(imgPhoto, new BitmapLoader.Params(BitmapLoader.Type.HTTP, data.getThumbUrl(), 400, 400, R.drawable.img_empty_background, R.drawable.img_empty_background));
            ImageView imgCheckBox = (ImageView) convertView.getTag(R.id.delete_checkbox);
            if (selectSet.contains(data.getId())) {
                imgCheckBox.setSelected(true);
            } else {
                imgCheckBox.setSelected(false);
            }
            return convertView;
        }
    }
}
