/*
 * Runs the navigation drawer's menu. It shows a header with the current user's name and avatar,
 * lists entries built from two resource arrays, and handles update checks, APK download and
 * install, cache clearing and sharing. Background callbacks from CheckVersionAction,
 * DownloadAPKAction and the thread pool never touch views. Instead they post messages to one
 * Handler, which acts only while the fragment is attached. Each message carries arg1 as 1 for an
 * operation the user started and 0 for an automatic one; this decides whether loading dialogs are
 * dismissed, toasts are shown, or silent downloads run. onActivityCreated must run first, because
 * it builds the header views that updateMenu writes to and it starts the automatic check.
 */
package com.prisanex.ccas.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.prisanex.ccas.Config;
import com.prisanex.ccas.R;
import com.prisanex.ccas.model.action.CheckVersionAction;
import com.prisanex.ccas.model.action.DownloadAPKAction;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.model.dto.VersionDTO;
import com.prisanex.ccas.model.exception.CodeErrorException;
import com.prisanex.ccas.ui.activity.LoginActivity;
import com.prisanex.ccas.ui.activity.MoreActivity;
import com.prisanex.ccas.ui.dialog.ConfirmDialog;
import com.prisanex.ccas.ui.dialog.ShareDialog;
import com.prisanex.ccas.ui.widget.PopupDialog;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.FileUtils;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.SystemUtils;
import com.prisanex.ccas.util.ThreadPool;

import java.io.File;
import java.util.concurrent.Future;

public class MainMenuFragment extends BaseFragment {

    public static final String TAG = "MainMenuFragment";

    /**
     * Parallel to iconList: getView uses the same index to pick both a row's name and its icon, so
     * the two resource arrays must stay in the same order.
     */
    private String[] nameList;
    /**
     * Obtained in onActivityCreated and recycled in onDestroyView, so it is only valid between
     * those two calls.
     */
    private TypedArray iconList;
    private DrawerLayout drawerLayout;

    private MenuAdapter adapter;
    private TextView headName;
    private ImageView headImage;

    private ConfirmDialog confirmDialog;
    /**
     * Holds the version last passed to showConfirmDialog. The reused dialog's "update now"
     * listener reads it at click time rather than capturing it, so it always downloads the version
     * currently shown.
     */
    private VersionDTO confirmVersionDTO;
    private ConfirmDialog installDialog;
    /**
     * Set on each showInstallDialog call and read by the reused dialog's install button.
     */
    private String installPath;
    private PopupDialog forceDialog;
    private TextView forceMsg;
    /**
     * Set on each showForceDialog call and read by the reused force dialog's OK button.
     */
    private String forcePath;
    private ShareDialog shareDialog;
    /**
     * True after a check finds an update; getView then shows the dot on the row at index 2, the
     * Check Version entry.
     */
    private boolean showPoint;

    private ShareDialog.OnShareListener onShareListener = new ShareDialog.OnShareListener() {
        @Override
        public void onShare(Platform platform) {
            SystemDAO.getInstance().shareApp(platform);
        }
    };

    /**
     * Only relays the result to the handler. byUser becomes arg1 (1 or 0), and the dto becomes
     * obj; the handler reads a null dto as "no update available".
     */
    private CheckVersionAction.CheckCallback checkCallback =
            new CheckVersionAction.CheckCallback() {
        @Override
        public void onDone(CheckVersionAction.CheckParams params, VersionDTO dto) {
            if (handler != null) {
                handler.obtainMessage(WHAT_CHECK_DONE, params.byUser ? 1 : 0, 0, dto).sendToTarget();
            }
        }

        @Override
        public void onFailed(CheckVersionAction.CheckParams params, Throwable e) {
            if (handler != null) {
                // Stays -1 unless the throwable is a CodeErrorException carrying its own code; the
                // value travels as arg2.
                int errorCode = -1;
                if (e instanceof CodeErrorException) {
                    errorCode = ((CodeErrorException) e).getCode();
                }
                handler.obtainMessage(WHAT_CHECK_FAILED, params.byUser ? 1 : 0,
                        errorCode).sendToTarget();
            }
        }
    };

    private DownloadAPKAction.APKCallback apkCallback = new DownloadAPKAction.APKCallback() {
        @Override
        public void onDone(DownloadAPKAction.APKParams params) {
            if (handler != null) {
                // Passes the VersionDTO along so the handler can read its file path and action
                // once the download finishes.
                handler.obtainMessage(WHAT_DOWNLOAD_DONE, params.byUser ? 1 : 0, 0,
                        params.versionDTO).sendToTarget();
            }
        }

        @Override
        public void onFailed(DownloadAPKAction.APKParams params, Throwable e) {
            if (handler != null) {
                handler.obtainMessage(WHAT_DOWNLOAD_FAILED, params.byUser ? 1 : 0, 0,
                        params.versionDTO).sendToTarget();
            }
        }

        @Override
        public void onProgress(DownloadAPKAction.APKParams params, int progress) {

        }
    };

    /**
     * Distinct message codes that route each posted result to its branch in the handler.
     */
    private final int WHAT_CLEAR_CACHE = 10000;
    private final int WHAT_CHECK_DONE = 10001;
    private final int WHAT_CHECK_FAILED = 10002;
    private final int WHAT_DOWNLOAD_DONE = 10003;
    private final int WHAT_DOWNLOAD_FAILED = 10004;
    private final int WHAT_SHARE_DONE = 10005;
    private final int WHAT_SHARE_FAILED = 10006;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. Every
     * callback therefore reaches these view updates on that thread, whatever thread the action ran
     * on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive after the fragment is detached are dropped, because
            // getActivity() and the views may no longer be usable.
            if (isAdded()) {
                switch (msg.what) {
                    case WHAT_CLEAR_CACHE:
                        dismissLoadingDialog();
                        // After clearing, this refreshes the header and broadcasts
                        // BROADCAST_CLEAR_CACHE so other receivers can drop their own cached
                        // state.
                        updateMenu();
                        getActivity().sendBroadcast(new Intent("BROADCAST_CLEAR_CACHE"));
                        Toast.makeText(getActivity(), R.string.toast_clear_cache_done,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case WHAT_CHECK_DONE:
                        // Only a user-started check opened a loading dialog (see the Check Version
                        // menu item), so only that one is dismissed here.
                        if (msg.arg1 == 1) {
                            dismissLoadingDialog();
                        }
                        VersionDTO dto = (VersionDTO) msg.obj;
                        if (dto != null) {
                            showPoint = true;
                            if (msg.arg1 == 1) {
                                showConfirmDialog(dto);
                            } else {
                                // Automatic check: actions 1 and 2 download silently with byUser
                                // false, and WHAT_DOWNLOAD_DONE later prompts. Action 0 asks
                                // before downloading, and the resulting download is started by the
                                // user.
                                switch (dto.getAction()) {
                                    case 1:
                                        DownloadAPKAction.getInstance().download(
                                                new DownloadAPKAction.APKParams(dto, apkCallback,
                                                        false));
                                        break;
                                    case 2:
                                        DownloadAPKAction.getInstance().download(
                                                new DownloadAPKAction.APKParams(dto, apkCallback,
                                                        false));
                                        break;
                                    case 0:
                                        // Ask only once for each new update URL
                                        if (!dto.getUrl().equals(SystemDAO.getUpdateUrl())) {
                                            SystemDAO.saveUpdateUrl(dto.getUrl());
                                            showConfirmDialog(dto);
                                        }
                                        break;
                                }
                            }

                            // Code 1 tells receivers an update exists; the else branch sends code
                            // 0.
                            Intent intentVersion = new Intent("BROADCAST_CHECK_VERSION");
                            intentVersion.putExtra("code", 1);
                            getActivity().sendBroadcast(intentVersion);
                        } else {
                            if (msg.arg1 == 1) {
                                Toast.makeText(getActivity(), R.string.toast_not_update,
                                        Toast.LENGTH_SHORT).show();
                            }
                            showPoint = false;
                            Intent intentVersion = new Intent("BROADCAST_CHECK_VERSION");
                            intentVersion.putExtra("code", 0);
                            getActivity().sendBroadcast(intentVersion);
                        }
                        // Rebinds the rows so the update dot on index 2 follows the new showPoint
                        // value.
                        adapter.notifyDataSetChanged();
                        break;
                    case WHAT_CHECK_FAILED:
                        // Failures of automatic checks stay silent; only a user-started check gets
                        // a toast.
                        if (msg.arg1 == 1) {
                            dismissLoadingDialog();
                            Toast.makeText(getActivity(), R.string.toast_check_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case WHAT_DOWNLOAD_DONE:
                        VersionDTO version = (VersionDTO) msg.obj;
                        // A user-started download follows the user's own "update now" tap, so the
                        // installer opens straight away without another prompt.
                        if (msg.arg1 == 1) {
                            dismissLoadingDialog();
                            installAPK(version.getPath());
                        } else {
                            // Automatic downloads only start for actions 1 and 2, so these two
                            // cases cover them: 1 offers a cancelable install prompt, and 2 shows
                            // the non-cancelable force dialog.
                            switch (version.getAction()) {
                                case 1:
                                    showInstallDialog(version.getDescription(),
                                            version.getPath());
                                    break;

                                case 2:
                                    showForceDialog(version.getDescription(),
                                            version.getPath());
                                    break;
                            }
                        }
                        break;
                    case WHAT_DOWNLOAD_FAILED:
                        // As with checks, a failed automatic download gives no feedback.
                        if (msg.arg1 == 1) {
                            dismissLoadingDialog();
                            Toast.makeText(getActivity(), R.string.toast_download_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case WHAT_SHARE_DONE:
                        Toast.makeText(getActivity(), R.string.str_share_done, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case WHAT_SHARE_FAILED:
                        Toast.makeText(getActivity(), R.string.str_share_failed, Toast.LENGTH_SHORT)
                                .show();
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
        return R.layout.fragment_main_menu;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The name array sets the row count; the icon array is read by the same position.
        nameList = getResources().getStringArray(R.array.menu_name_list);
        iconList = getResources().obtainTypedArray(R.array.menu_icon_list);

        adapter = new MenuAdapter();
        // Example: a version name of 2.1 gives "V2.1", or "V2.1 --LOG" when Config.LOG_ENABLE is
        // set.
        StringBuilder versionBuilder = new StringBuilder();
        versionBuilder.append("V");
        versionBuilder.append(SystemUtils.getAppVersionName());
        if (Config.LOG_ENABLE) {
            versionBuilder.append(" --LOG");
        }
        // Looked up in the activity's layout, not the fragment's, because the drawer hosts this
        // fragment; item clicks use it to close the drawer.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.main_drawer);
        TextView version = (TextView) findViewById(R.id.menu_version);
        version.setText(versionBuilder);
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.header_menu, null);
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest logs in; a signed-in user sees the account
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                // Type 0 is the guest (see updateMenu). Any other type sets the action so
                // LoginActivity opens LoginInfoFragment instead of the login form.
                if (getUser().getType() != 0) {
                    loginIntent.setAction(LoginInfoFragment.class.getSimpleName());
                }
                startActivity(loginIntent);
            }
        });
        headImage = (ImageView) head.findViewById(R.id.menu_head_image);
        headName = (TextView) head.findViewById(R.id.menu_head_name);
        ListView listView = (ListView) findViewById(R.id.menu_list);
        // Added before setAdapter, which older Android versions require for header views. The
        // header has its own click listener, and rows read their position from their tag, so the
        // header's slot in the ListView does not shift the menu indices.
        listView.addHeaderView(head);
        listView.setAdapter(adapter);

        // Fills the header as soon as its views exist, before the first onStart.
        updateMenu();

        // The automatic, silent check; byUser false routes its result through the non-interactive
        // branches of the handler.
        CheckVersionAction.getInstance().check(new CheckVersionAction.CheckParams(checkCallback,
                false));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the header each time the fragment becomes visible, for example after returning
        // from LoginActivity with a changed login state.
        updateMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the TypedArray; iconList must not be read again until onActivityCreated obtains
        // a new one.
        iconList.recycle();
    }

    private void updateMenu() {
        UserDTO userDTO = getUser();
        // Type 1 shows the nickname, or the user id when the nickname is null or empty, with a
        // fixed default avatar. Any type other than 0 or 1 shows the nickname and loads photoUrl
        // over HTTP at 200 by 200, using the default login head for both drawable arguments.
        switch (userDTO.getType()) {
            case 0:     // Not logged in
                headName.setText(R.string.login);
                headImage.setImageResource(R.drawable.img_default_login_head);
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
                loadBitmap(headImage, new BitmapLoader.Params(BitmapLoader.Type.HTTP,
                        userDTO.getPhotoUrl(), 200, 200, R.drawable.img_default_login_head,
                        R.drawable.img_default_login_head));
                break;
        }
    }

    private void showConfirmDialog(VersionDTO dto) {
        // The dialog and its listeners are built once and reused; the per-call data lives in
        // confirmVersionDTO, so the listeners need no rebuilding.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setLeftButton(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setRightButton(getString(R.string.dialog_update_now),
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    showLoadingDialog(getString(R.string.dialog_download_ing), null);
                    // byUser true makes the finished download open the installer directly and
                    // routes failures to a toast.
                    DownloadAPKAction.getInstance().download(new DownloadAPKAction.APKParams(
                            confirmVersionDTO, apkCallback, true));
                }
            });
        }
        // Must be set before show so that a tap on "update now" downloads this dto and not the
        // previous one.
        confirmVersionDTO = dto;
        confirmDialog.setText(getString(R.string.dialog_new_version), dto.getDescription());
        confirmDialog.show();
    }

    private void showInstallDialog(String description, String path) {
        if (installDialog == null) {
            installDialog = new ConfirmDialog(getActivity());
            installDialog.setLeftButton(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    installDialog.dismiss();
                }
            });
            installDialog.setRightButton(getString(R.string.dialog_install_now),
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    installDialog.dismiss();
                    installAPK(installPath);
                }
            });
        }
        installPath = path;
        installDialog.setText(getString(R.string.dialog_new_version), description);
        installDialog.show();
    }

    /**
     * The OK listener launches the installer but never dismisses the dialog, and the dialog is
     * made non-cancelable, so it stays in front after the installer returns.
     */
    private void showForceDialog(String description, String path) {
        if (forceDialog == null) {
            View forceView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_force,
                    null);
            ((TextView) forceView.findViewById(R.id.confirm_title)).setText(R.string.dialog_new_version);
            forceMsg = (TextView) forceView.findViewById(R.id.confirm_content);
            TextView btnOK = (TextView) forceView.findViewById(R.id.confirm_btn_ok);
            btnOK.setText(R.string.dialog_install_now);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    installAPK(forcePath);
                }
            });

            forceDialog = new PopupDialog(getActivity(), forceView);
            forceDialog.setCancelable(false);
        }
        forcePath = path;
        forceMsg.setText(description);
        forceDialog.show();
    }

    private void installAPK(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An ACTION_VIEW intent with the package-archive MIME type hands the downloaded file to
        // the system package installer as a file URI.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void showShareDialog() {
        // Created lazily once; the share listener forwards the chosen Platform to SystemDAO.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
            shareDialog.setOnShareListener(onShareListener);
        }
        shareDialog.show();
    }

    private Future clearFuture;
    /**
     * If the user cancels the loading dialog, the task is interrupted through clearFuture. The
     * null check covers a cancel that arrives before submit has returned.
     */
    private void clearCache() {
        showLoadingDialog(getString(R.string.dialog_clear_ing),
                new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (clearFuture != null) {
                    clearFuture.cancel(true);
                }
            }
        });
        clearFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Failures are only logged, and WHAT_CLEAR_CACHE is sent whether or not clearing
                // threw, so the dialog is always dismissed.
                try {
                    FileUtils.clearBitmapFile();
                } catch (Exception e) {
                    LOG.error(TAG, "Clear Cache Failed!", e);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(WHAT_CLEAR_CACHE);
                }
            }
        });
    }

    /**
     * Binds one row per nameList entry and routes row clicks by position through a single shared
     * listener.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nameList.length;
        }

        @Override
        public String getItem(int i) {
            return nameList[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup group) {
            // A new row caches its child views in tags keyed by their view ids, so later binds of
            // a recycled row skip findViewById. The plain tag is left free for the position.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_menu, null);
                view.setTag(R.id.menu_item_image, view.findViewById(R.id.menu_item_image));
                view.setTag(R.id.menu_item_name, view.findViewById(R.id.menu_item_name));
                view.setTag(R.id.menu_item_point, view.findViewById(R.id.menu_item_point));
                view.setOnClickListener(onClickListener);
            }
            // Overwritten on every bind because recycled rows move between positions; the click
            // listener reads this value.
            view.setTag(i);
            ImageView image = (ImageView) view.getTag(R.id.menu_item_image);
            image.setImageResource(iconList.getResourceId(i, 0));
            TextView name = (TextView) view.getTag(R.id.menu_item_name);
            name.setText(nameList[i]);
            View point = (View) view.getTag(R.id.menu_item_point);
            // Only the Check Version row at index 2 can show the dot, and only while showPoint is
            // true.
            if (i == 2 && showPoint) {
                point.setVisibility(View.VISIBLE);
            } else {
                point.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // The position stored by getView selects the action; positions follow the order of
                // the name and icon arrays.
                int i = (Integer) view.getTag();
                switch (i) {
                    case 0:     // Timer
                        Intent timerIntent = new Intent(getActivity(), MoreActivity.class);
                        timerIntent.setAction(MoreTimerFragment.class.getSimpleName());
                        startActivity(timerIntent);
                        break;
                    case 1:     // Clear Cache
                        clearCache();
                        break;
                    case 2:     // Check Version
                        // User-started check: the loading dialog opened here is dismissed by the
                        // handler when arg1 is 1.
                        showLoadingDialog(getString(R.string.dialog_check_ing), null);
                        CheckVersionAction.getInstance().check(new CheckVersionAction.CheckParams(
                                checkCallback, true));
                        break;
                    case 3:     // More List
                        Intent listIntent = new Intent(getActivity(), MoreActivity.class);
                        startActivity(listIntent);
                        break;
                    case 4:     // Share App
                        showShareDialog();
                        break;
                }
            }
        };
    }
}
