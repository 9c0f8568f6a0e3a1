/*
 * Downloads the APK behind a clicked ad, records each download in the ad app info table, and later
 * drives install prompts for it. A lazily built singleton checks whether the platform downloads
 * provider is enabled, registers a receiver for download broadcasts and purges expired custom
 * download tasks. clickApkAd resolves redirects on a worker thread, then enqueues the file either
 * on the system DownloadManager or through CustomDownloadApi, storing the method code (1 system, 2
 * custom) with the download id. On completion the receiver validates the APK, renames it to a name
 * derived from dspId and package, updates the row and starts installation. checkAdAppStatus and
 * handleInstallReminder later poll the table and call installAd, which re-prompts with a 4-hour
 * gap and a 5-prompt cap and tells callers which rows to delete.
 */
package com.zz.sdk.core.common.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.model.AdAppInfoModel;
import com.zz.sdk.core.common.database.table.AdAppInfoTable;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.preferences.PreferencesManager;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.downloads.CustomDownloadApi;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.AppUtils;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.FileUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.NetworkUtils;
import com.zz.sdk.framework.utils.SDCardUtils;
import com.zz.sdk.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Public entry points are static and each one that touches sInstance calls createInstance first,
 * so the singleton exists before its fields are read; the receiver runs inside the instance
 * itself.
 */
@SuppressWarnings({"WeakerAccess", "deprecation"})
public class DownloadFileManager {

    // Registered in the constructor and released only by onDestory; it receives completion
    // broadcasts for both download backends.
    private DownloadReceiver mDownloadReceiver;
    private DownloadManager mDownloadManager;
    // Becomes true only when the package manager reports the downloads provider as enabled or
    // default; it stays false if that lookup throws, which sends every download through
    // CustomDownloadApi.
    private boolean mIsSysDownAvailable = false;
    // Start time in ms of the last handleInstallReminder pass; 0 means it has not yet been loaded
    // from preferences in this instance.
    private long mHandleInstallTime;

    // Volatile so the double-checked locking in createInstance publishes a fully constructed
    // object to other threads.
    private volatile static DownloadFileManager sInstance;

    // Runs once per instance: availability check, receiver registration, then expired-task
    // cleanup, all on the context supplied by DspAdManager.
    private DownloadFileManager() {
        mDownloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package does
            // not exist, which lands in the catch below and leaves the system backend unavailable.
            int state = getContext().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

            // Only the three disabled states reject the provider; COMPONENT_ENABLED_STATE_DEFAULT
            // and ENABLED both mark it usable.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                LogUtils.e("DSP_DOWNLOAD", "<DSP下载>系统下载模块不可用::->" + state);
            } else {
                mIsSysDownAvailable = true;
            }
        } catch (Throwable throwable) {
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>判断系统是否包含下载模块异常, 系统下载模块不可用.", throwable);
        }

        mDownloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Registered on the shared SDK context, so broadcasts arrive for as long as this instance
        // lives, not just while a caller is active.
        getContext().registerReceiver(mDownloadReceiver, filter);

        // Custom tasks older than getCacheExpireTime (3 days) are deleted each time an instance is
        // built.
        CustomDownloadApi.deleteExpireTask(getContext(), getCacheExpireTime());
    }

    // Double-checked locking: the unsynchronized test keeps the common path lock-free, and the
    // second test inside the lock stops two threads from both constructing and registering two
    // receivers.
    private static void createInstance() {
        if (sInstance == null) {
            synchronized (DownloadFileManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadFileManager();
                }
            }
        }
    }

    public static void init() {
        createInstance();
    }

    private boolean isSysDownload() {
        return mIsSysDownAvailable;
    }

    // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int, so the int arithmetic
    // does not overflow before widening to long.
    public static long getCacheExpireTime() {
        return 3 * 24 * 60 * 60 * 1000;    // 下载完成后缓存文件保存时长: 3天.
    }

    // Returns immediately; the redirect lookup runs on a worker thread because it is a network
    // request, and the toast, enqueue, statistics and table insert all run on the main thread
    // afterwards. Errors in the main-thread part are logged, not rethrown.
    public static void clickApkAd(final Context context, final String url, final ZZAdEntity zzAdEntity) {
        createInstance();

        // 在线程中获取重定向后的真实下载链接, 网络请求不可在主线程中执行.
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                final String realUrl = ZZHttpRequestUtils.redirectUrl(context, url);

                // 切回主线程显示提示并添加下载任务.
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastUtils.show(context, "开始下载, 请稍后...");

                            // The backend is chosen per click and saved in the row as the download
                            // method, so later queries and removals ask the same backend that
                            // holds this id.
                            boolean isSysDownload = sInstance.isSysDownload();
                            // An empty redirect result falls back to the original url; a null
                            // entity gives an empty title, which addDownloadTask turns into a
                            // default title.
                            long downloadId = sInstance.addDownloadTaskForApk(context,
                                    isSysDownload,
                                    (null != zzAdEntity) ? zzAdEntity.getTitle() : "",
                                    TextUtils.isEmpty(realUrl) ? url : realUrl,
                                    true);

                            LogUtils.i("DSP", "<DSP下载>点击的广告成功, 将下载链接[原始:" + url + ", 真实:" + realUrl + "]添加到" +
                                    (isSysDownload ? "系统" : "自带") +
                                    "下载任务中, 下载任务Id::->" + downloadId + ".");

                            if (zzAdEntity != null) {
                                // Any id above 0 counts as accepted; -1 comes back from
                                // addDownloadTaskForApk or addDownloadTask when the url or
                                // directory is empty.
                                if (downloadId > 0) {
                                    StatisticsUtils.uploadAdStartDownload(context, zzAdEntity);
                                    AdAppInfoModel adAppInfoModel = AdAppInfoModel.conversionZZAdEntity(zzAdEntity);
                                    if (adAppInfoModel != null) {
                                        // Code 1 means system DownloadManager and 2 means
                                        // CustomDownloadApi; the receiver and checkAdAppStatus
                                        // read this code to pick the backend.
                                        adAppInfoModel.setDownloadMethod((isSysDownload ? 1 : 2));
                                    }

                                    // The row is keyed by download id so the completion broadcast,
                                    // which carries only that id, can find the ad again.
                                    AdAppInfoTable.getInstance().insertAdAppInfo(downloadId, adAppInfoModel);


                                } else {
                                    LogUtils.u("DSP", "<DSP下载>添加下载到下载任务列表失败, 下载ID:" + downloadId + ", 下载链接:" + zzAdEntity.getDownloadUrl());
                                    StatisticsUtils.uploadAdDownloadFaild(context, zzAdEntity);
                                }
                            }
                        } catch (Throwable throwable) {
                            LogUtils.u("DSP", "<DSP下载>点击下载广告应用异常, 下载链接[" + url + "].", throwable);
                        }
                    }
                });
            }
        });
    }

    // Returns -1 for an empty url, otherwise the id from the chosen backend. The custom path
    // always passes false for the last argument, whatever isNotificationVisibility holds.
    private long addDownloadTaskForApk(Context context, boolean isSysDown, String title, String downloadUrl, boolean isNotificationVisibility) {
        long downloadId;

        if (TextUtils.isEmpty(downloadUrl)) {
            downloadId = -1;

            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载Apk文件失败, 下载链接为空.");
        } else {
            // 参数2: 应用名称, 用于通知栏显示下载相关信息.
            // 参数3: 下载链接.
            // 参数4: 下载文件类型.
            String downloadDir = FileUtils.getApkCacheDirectory(getContext());
            // An empty cache directory is not created here; the system path then rejects it and
            // returns -1, while the custom path receives the empty value as is.
            if (!TextUtils.isEmpty(downloadDir)) {
                FileUtils.createFolder(downloadDir);
            }

            downloadId = isSysDown ?
                    addDownloadTask(
                            title,
                            downloadUrl,
                            "application/vnd.android.package-archive",
                            downloadDir,
                            isNotificationVisibility) :
                    CustomDownloadApi.addDownloadTask(
                            context,
                            title,
                            downloadUrl,
                            "application/vnd.android.package-archive",
                            downloadDir,
                            false);
        }

        return downloadId;
    }

    // 通过系统下载下载应用.
    private long addDownloadTask(String title, String downloadUrl, String mimeType, String downloadDir, boolean isNotificationVisibility) {
        long downloadId;

        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(downloadDir)) {
            downloadId = -1;

            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>添加下载任务失败, 系统下载, " +
                    "下载链接[" + downloadUrl + "]或文件缓存目录[" + downloadDir + "]为空.");
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

            if (!TextUtils.isEmpty(mimeType)) {
                request.setMimeType(mimeType);
            }
            request.setNotificationVisibility(isNotificationVisibility ?
                    DownloadManager.Request.VISIBILITY_VISIBLE : DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setTitle(!TextUtils.isEmpty(title) ? title : "下载");
            request.setDescription((TextUtils.isEmpty(title) ? "文件" : title) + "正在下载中...");
            // Downloads over roaming are refused by the system downloader.
            request.setAllowedOverRoaming(false);

            // 目录截取SDCard目录的子目录, 下载完成后文件名使用下载链接的hashCode.
            request.setDestinationInExternalPublicDir(downloadDir.replace(SDCardUtils.getSDCardPath(), ""), String.valueOf(downloadUrl.hashCode()));
            downloadId = mDownloadManager.enqueue(request);
        }

        return downloadId;
    }

    // isSysDownload selects DownloadManager.remove or CustomDownloadApi.removeDownload; any
    // Throwable is logged and swallowed so cleanup callers keep going.
    public static void removeDownloadTask(long downloadId, boolean isSysDownload) {
        try {
            createInstance();

            if (isSysDownload) {
                if (sInstance.mDownloadManager != null) {
                    sInstance.mDownloadManager.remove(downloadId);
                }
            } else {
                CustomDownloadApi.removeDownload(getContext(), downloadId);
            }
        } catch (Throwable throwable) {
            LogUtils.printStackTrace(throwable);
        }
    }

    // Reads one row of id, url, local path and status from the selected backend, or returns null
    // when the cursor is null or empty. If reading a column throws, the partly filled object is
    // still returned.
    private DownloadInfo queryDownloadTask(long downloadId, boolean isSysDownload) {
        DownloadInfo downloadInfo = null;
        Cursor cursor;

        if (isSysDownload) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            cursor = mDownloadManager.query(query);
        } else {
            // Custom tasks are filtered by _id with a bound argument; only these four columns are
            // requested, so the system-only column local_uri is never read for them.
            cursor = CustomDownloadApi.queryDownloadTask(
                    getContext(),
                    new String[]{
                            "_id",
                            "uri",
                            "down_cache_path",
                            "status"},
                    " _id = ?",
                    new String[] {String.valueOf(downloadId)});
        }

        try {
            // Only the first matching row is used; a query by id is expected to match at most one.
            if (null != cursor && cursor.moveToNext()) {
                try {
                    downloadInfo = new DownloadInfo();

                    downloadInfo.mDownloadId = cursor.getString(cursor.getColumnIndex("_id"));
                    downloadInfo.mDownloadUrl = cursor.getString(cursor.getColumnIndex("uri"));
                    // The system backend exposes a file URI in local_uri, the custom one a plain
                    // path in down_cache_path.
                    downloadInfo.mLocalPath = cursor.getString(cursor.getColumnIndex(isSysDownload ?
                            "local_uri" : "down_cache_path"));
                    if (!TextUtils.isEmpty(downloadInfo.mLocalPath) && downloadInfo.mLocalPath.indexOf("file://") >= 0) {
                        downloadInfo.mLocalPath = downloadInfo.mLocalPath.replace("file://", "");
                    }
                    downloadInfo.mStatus = cursor.getInt(cursor.getColumnIndex("status"));
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            if (null != cursor) {
                cursor.close();
            }
        }

        return downloadInfo;
    }

    // Clearing sInstance makes the next createInstance build a new instance, which registers a new
    // receiver and reruns the availability check.
    public void onDestory() {
        getContext().unregisterReceiver(mDownloadReceiver);
        mDownloadReceiver = null;
        sInstance = null;
        mDownloadManager = null;
    }

    // Handles completion for both backends; the custom backend is recognised by the
    // extra_app_download_flag extra on the same action.
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 as default means a broadcast without an id is ignored by the test below.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if (downloadId > 0) {
                    // A missing flag reads as false, so the broadcast is treated as coming from
                    // the system DownloadManager.
                    boolean isAppDownload = intent.getBooleanExtra("extra_app_download_flag", false);
                    DownloadInfo downloadInfo = queryDownloadTask(downloadId, !isAppDownload);

                    AdAppInfoModel query = new AdAppInfoModel();
                    query.setDownloadId(downloadId);
                    // Matching on method as well as id keeps equal numeric ids from the two
                    // backends from selecting the wrong row.
                    query.setDownloadMethod(isAppDownload ? 2 : 1);
                    List<AdAppInfoModel> adAppInfoModelList = AdAppInfoTable.getInstance().queryAdAppInfo(query);

                    AdAppInfoModel adAppInfo = null;
                    if (null != adAppInfoModelList && !adAppInfoModelList.isEmpty()) {
                        adAppInfo = adAppInfoModelList.get(0);
                    }

                    // Broadcasts whose id has no row, such as downloads not started by clickApkAd,
                    // are ignored.
                    if (adAppInfo != null) {
                        // isApkFileComplete returns the APK's package name; an empty result is
                        // taken to mean the file is unusable.
                        final String packageName = AppUtils.isApkFileComplete(
                                context,
                                downloadInfo != null ? downloadInfo.mLocalPath : null);

                        // Failure path: report the failure, drop the row, delete the file and
                        // remove the backend task so nothing is retried.
                        if (TextUtils.isEmpty(packageName)) {
                            StatisticsUtils.uploadAdDownloadFaild(context, adAppInfo.getZZAdEntity());

                            AdAppInfoTable.getInstance().deleteAdAppInfo(adAppInfo.getId());

                            if (downloadInfo != null) {
                                FileUtils.deleteFile(downloadInfo.mLocalPath);

                                LogUtils.u("DSP", "<DSP下载>下载Apk文件失败, "
                                        + (isAppDownload ? "自带下载" : "系统下载") + ", 下载的应用包名::->" + packageName +
                                        ", 下载状态:" + (downloadInfo.mStatus == DownloadManager.STATUS_SUCCESSFUL
                                        ? "成功" : "失败[" + downloadInfo.mStatus + "]") +
                                        ", 下载链接:" + downloadInfo.mDownloadUrl +
                                        ", 本地路径:" + downloadInfo.mLocalPath);
                            } else {
                                LogUtils.u("DSP", "<DSP下载>下载Apk文件失败, "
                                        + (isAppDownload ? "自带下载" : "系统下载") + ", 通过下载Id[" + downloadId + "]获取下载任务对象为空.");
                            }

                            removeDownloadTask(downloadId, !isAppDownload);
                        } else {
                            adAppInfo.setPackageName(packageName);
                            // The hash-named file gets a name built from
                            // "dspId_packageName".hashCode(), e.g. dspId 7 and package com.a hash
                            // "7_com.a", so a later download of the same app from the same source
                            // maps to the same file name.
                            String newLocalPath = downloadInfo.mLocalPath.replace(String.valueOf(downloadInfo.mDownloadUrl.hashCode()), String.valueOf((adAppInfo.getDspId() + "_" + adAppInfo.getPackageName()).hashCode()));

                            // 文件名由下载链接的hashCode改为"dspId_包名"的hashCode.
                            if (!downloadInfo.mLocalPath.equals(newLocalPath)) {
                                FileUtils.deleteFile(newLocalPath);
                                FileUtils.renameToNewFile(downloadInfo.mLocalPath, newLocalPath);
                            }

                            // Only the fields set here are written; the install count restarts at
                            // 0 and the last prompt time is set to the completion time, so
                            // installAd's 4-hour gap counts from this moment.
                            AdAppInfoModel update = new AdAppInfoModel();
                            update.setId(adAppInfo.getId());
                            update.setDownloadId(downloadId);
                            update.setPackageName(packageName);
                            update.setApkFileDir(newLocalPath);
                            update.setApkFileMD5(FileUtils.getMD5(newLocalPath));
                            update.setDownloadCompTime(System.currentTimeMillis());
                            update.setShowInstallCount(0);
                            update.setShowInstallTime(update.getDownloadCompTime());

                            AdAppInfoTable.getInstance().updateAdAppInfo(update);
                            AdAppInfoTable.getInstance().deleteOldAdAppInfo(adAppInfo.getDspId(), packageName, downloadId);

                            StatisticsUtils.uploadAdDownloadSuccess(context, adAppInfo.getZZAdEntity());
                            // The start-install event is sent with the flag true and installation
                            // starts right away, without the gap check in installAd.
                            StatisticsUtils.uploadAdStartInstalled(context, adAppInfo.getZZAdEntity(), true);
                            // installApk returning false is reported as an install failure; the
                            // row stays for later prompts.
                            boolean isError = !AppUtils.installApk(context, newLocalPath);
                            if (isError) {
                                StatisticsUtils.uploadAdInstallFaild(DownloadFileManager.getContext(), adAppInfo.getZZAdEntity());
                            }
                        }
                    }
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                // 通知栏点击暂不处理.
            }
        }
    }

    public class DownloadInfo {

        public String mDownloadId;
        public String mDownloadUrl;
        public String mLocalPath;
        public int mStatus;

    }

    // Does nothing without a network; otherwise scans every row on a worker thread, advancing each
    // one through download result, install prompt and cleanup, and collects ids to delete in one
    // batch at the end.
    public static void checkAdAppStatus() {
        createInstance();

        if (NetworkUtils.isNetworkOK(getContext())) {
            ThreadExecutorProxy.runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    List<AdAppInfoModel> adAppInfoList = AdAppInfoTable.getInstance().queryAdAppInfo(null);

                    if (adAppInfoList != null && !adAppInfoList.isEmpty()) {
                        try {
                            long currentTime = System.currentTimeMillis();
                            List<Integer> delIds = new ArrayList<Integer>();

                            for (AdAppInfoModel adAppInfo : adAppInfoList) {
                                if (adAppInfo != null) {
                                    // Rows with no url or no positive download id can never be
                                    // matched to a task, so they are queued for deletion.
                                    if (TextUtils.isEmpty(adAppInfo.getDownloadUrl()) ||
                                            adAppInfo.getDownloadId() <= 0) {
                                        delIds.add(adAppInfo.getId());

                                        LogUtils.u("DSP", "<DSP下载>广告应用信息DB中的应用下载链接[" + adAppInfo.getDownloadUrl() + "]或下载ID[" + adAppInfo.getDownloadId() + "]为空.");
                                        continue;
                                    }

                                    // Once an install time is recorded the task and APK are
                                    // removed; the row is kept while the app is still present and
                                    // deleted after it is uninstalled.
                                    if (adAppInfo.getInstallTime() > 0) {
                                        removeDownloadTask(adAppInfo.getDownloadId(), adAppInfo.getDownloadMethod() != 2);

                                        FileUtils.deleteFile(adAppInfo.getApkFileDir());

                                        if (!AppUtils.isAppExist(getContext(), adAppInfo.getPackageName())) {
                                            delIds.add(adAppInfo.getId());
                                        }
                                        continue;
                                    }

                                    boolean isUploadStartInstall = false;
                                    // Method code 1 selects the system query, any other code the
                                    // custom one.
                                    DownloadInfo downloadInfo = sInstance.queryDownloadTask(adAppInfo.getDownloadId(), adAppInfo.getDownloadMethod() == 1);
                                    // When no package name was stored, the path is taken from the
                                    // row or else from the task, and the package name is read from
                                    // that APK.
                                    if (TextUtils.isEmpty(adAppInfo.getPackageName())) {
                                        if (TextUtils.isEmpty(adAppInfo.getApkFileDir())) {
                                            adAppInfo.setApkFileDir(downloadInfo != null ? downloadInfo.mLocalPath : null);
                                        }
                                        adAppInfo.setPackageName(AppUtils.isApkFileComplete(getContext(), adAppInfo.getApkFileDir()));
                                    }

                                    if (null != downloadInfo && downloadInfo.mStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                        // The rename only runs when the task's local path equals
                                        // the bare url hash string.
                                        if (!TextUtils.isEmpty(downloadInfo.mLocalPath) && !TextUtils.isEmpty(downloadInfo.mDownloadUrl) &&
                                                downloadInfo.mLocalPath.equals(String.valueOf(downloadInfo.mDownloadUrl.hashCode()))) {
                                            String newLocalPath = downloadInfo.mLocalPath.replace(String.valueOf(downloadInfo.mDownloadUrl.hashCode()), String.valueOf((adAppInfo.getDspId() + "_" + adAppInfo.getPackageName()).hashCode()));

                                            if (!downloadInfo.mLocalPath.equals(newLocalPath)) {
                                                FileUtils.deleteFile(newLocalPath);
                                                FileUtils.renameToNewFile(downloadInfo.mLocalPath, newLocalPath);

                                                adAppInfo.setApkFileDir(newLocalPath);
                                            }
                                        }

                                        // First pass that sees this download finished: completion
                                        // time and APK MD5 are saved, since installAd compares
                                        // that MD5 with the installed app to detect installation.
                                        if (adAppInfo.getDownloadCompTime() <= 0) {
                                            AdAppInfoModel update = new AdAppInfoModel();
                                            update.setId(adAppInfo.getId());
                                            update.setPackageName(adAppInfo.getPackageName());
                                            update.setDownloadUrl(adAppInfo.getDownloadUrl());
                                            update.setDownloadCompTime(currentTime);

                                            if (!TextUtils.isEmpty(adAppInfo.getApkFileDir())) {
                                                update.setApkFileDir(adAppInfo.getApkFileDir());
                                                update.setApkFileMD5(FileUtils.getMD5(adAppInfo.getApkFileDir()));
                                                adAppInfo.setApkFileMD5(update.getApkFileMD5());
                                            }

                                            AdAppInfoTable.getInstance().updateAdAppInfo(update);
                                            adAppInfo.setDownloadCompTime(currentTime);

                                            StatisticsUtils.uploadAdDownloadSuccess(getContext(), adAppInfo.getZZAdEntity());
                                            // Makes the following installAd call send its
                                            // start-install event with the flag true, only on this
                                            // first detection.
                                            isUploadStartInstall = true;
                                        }
                                    } else if (null != downloadInfo && downloadInfo.mStatus == DownloadManager.STATUS_FAILED) {
                                        delIds.add(adAppInfo.getId());

                                        removeDownloadTask(adAppInfo.getDownloadId(), adAppInfo.getDownloadMethod() != 2);

                                        FileUtils.deleteFile(adAppInfo.getApkFileDir());
                                        StatisticsUtils.uploadAdDownloadFaild(getContext(), adAppInfo.getZZAdEntity());
                                        continue;
                                    }

                                    // Only downloads with a completion time reach installAd;
                                    // running downloads are left for the next pass.
                                    if (adAppInfo.getDownloadCompTime() > 0) {
                                        boolean isDelAdInfo = installAd(getContext(), adAppInfo, isUploadStartInstall);
                                        if (isDelAdInfo) {
                                            delIds.add(adAppInfo.getId());
                                        }
                                    }
                                }
                            }

                            // Deletions are applied after the loop in one call rather than while
                            // iterating the list.
                            if (!delIds.isEmpty()) {
                                AdAppInfoTable.getInstance().deleteAdAppInfo(delIds);
                            }
                        } catch (Throwable throwable) {
                            LogUtils.u("DSP", "<DSP下载>检查应用状态异常.", throwable);
                        }
                    }
                }
            });
        }
    }

    // Runs at most once per 10 minutes (10 * 60 * 1000 = 600,000 ms): the interval check happens
    // on the caller's thread, and the actual prompting runs on a worker thread.
    public static void handleInstallReminder() {
        try {
            createInstance();

            // The last run time is read from preferences once per instance so the interval
            // survives process restarts.
            if (sInstance.mHandleInstallTime <= 0) {
                sInstance.mHandleInstallTime = PreferencesManager.getInstance().getLongValue(
                        "last_load_handle_install_time", 0);
            }
            LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>处理安装提醒流程, 当前时间:" + DateUtils.timeToData(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") +
                    "-------上次处理时间[" + sInstance.mHandleInstallTime + "]:" + DateUtils.timeToData(sInstance.mHandleInstallTime, "yyyy-MM-dd HH:mm:ss"));

            if (!DateUtils.isTimeOut(sInstance.mHandleInstallTime, 10 * 60 * 1000)) {
                LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>处理安装提醒流程, 未达到处理间隔时长.");

                return;
            }

            ThreadExecutorProxy.runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    // The timestamp is stored before the rows are processed, so a pass that throws
                    // still counts toward the interval.
                    sInstance.mHandleInstallTime = System.currentTimeMillis();
                    PreferencesManager.getInstance().putLongValue("last_load_handle_install_time",
                            sInstance.mHandleInstallTime);
                    LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>处理安装提醒流程, 开始处理, 当前时间:" + DateUtils.timeToData(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") +
                            "-----记录处理时间[" + sInstance.mHandleInstallTime + "]:" + DateUtils.timeToData(sInstance.mHandleInstallTime, "yyyy-MM-dd HH:mm:ss"));

                    // Each installable row goes through installAd with the DSP flag false; rows it
                    // marks for deletion are removed together afterwards.
                    List<AdAppInfoModel> adAppInfoList = AdAppInfoTable.getInstance().queryCanInstalledAppInfo();
                    LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>显示安装引导页, 从数据库中查询出的可安装应用数量::->" + (adAppInfoList != null ? adAppInfoList.size() : -1));

                    if (adAppInfoList != null && !adAppInfoList.isEmpty()) {
                        List<Integer> delIds = new ArrayList<Integer>();

                        for (AdAppInfoModel adAppInfo : adAppInfoList) {
                            boolean isDelAdInfo = installAd(getContext(), adAppInfo, false);
                            if (isDelAdInfo) {
                                delIds.add(adAppInfo.getId());
                            }
                        }

                        if (!delIds.isEmpty()) {
                            AdAppInfoTable.getInstance().deleteAdAppInfo(delIds);
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            LogUtils.e("DSP", "<DSP轮询>处理安装提醒业务异常.", throwable);
        }
    }

    // Returns true when the caller should delete the row. Null entity or empty path: true; within
    // 4 hours of the last prompt: false; app installed with the same MD5: records install once,
    // deletes the APK, false; 5 prompts already shown: true; unreadable APK: true; otherwise
    // prompts and returns false.
    private static boolean installAd(Context context, AdAppInfoModel adAppInfo, boolean isUploadStartInstallToDsp) {
        boolean isDelAdInfo = true;
        ZZAdEntity zzAdEntity = (adAppInfo != null) ? adAppInfo.getZZAdEntity() : null;

        if (zzAdEntity == null || TextUtils.isEmpty(adAppInfo.getApkFileDir())) {
            LogUtils.e("DSP", "<DSP轮询>安装广告应用流程, 广告信息[" + adAppInfo +
                    "]对象或Apk目录[" + (adAppInfo != null ? adAppInfo.getApkFileDir() : null) + "]为空.");

            return isDelAdInfo;
        }

        // 安装提醒间隔: 4小时.
        if (!DateUtils.isTimeOut(adAppInfo.getShowInstallTime(), 4 * 60 * 60 * 1000)) {
            LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>安装广告应用流程, 未达到安装提醒时间间隔, 当前时间:" + DateUtils.timeToData(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") +
                    "-----上次安装提醒时间[" + adAppInfo.getShowInstallTime() + "]:" + DateUtils.timeToData(adAppInfo.getShowInstallTime(), "yyyy-MM-dd HH:mm:ss"));

            return !isDelAdInfo;
        }

        try {
            // An installed app whose MD5 matches the stored APK MD5 is taken as this exact APK
            // being installed.
            String curAppMd5 = AppUtils.getAppMD5(context, adAppInfo.getPackageName());

            if (!TextUtils.isEmpty(curAppMd5) && curAppMd5.equals(adAppInfo.getApkFileMD5())) {
                // Install time is written only once, so the install-success event is sent once per
                // row.
                if (adAppInfo.getInstallTime() <= 0) {
                    AdAppInfoModel update = new AdAppInfoModel();
                    update.setId(adAppInfo.getId());
                    update.setInstallTime(System.currentTimeMillis());

                    AdAppInfoTable.getInstance().updateAdAppInfo(update);

                    StatisticsUtils.uploadAdInstallSuccess(context, zzAdEntity);
                }

                FileUtils.deleteFile(adAppInfo.getApkFileDir());

                LogUtils.d("DSP", "<DSP轮询>安装广告应用流程, 应用已经安装, Apk文件MD5值[" + curAppMd5 + "], 广告信息::->" + zzAdEntity.toString());

                // The row is kept so checkAdAppStatus handles it later through its install-time
                // branch.
                return !isDelAdInfo;
            }

            // Example: after five prompts the count is 5, so the next due visit deletes the APK,
            // reports it as ignored and drops the row.
            if (adAppInfo.getShowInstallCount() >= 5) {
                FileUtils.deleteFile(adAppInfo.getApkFileDir());
                StatisticsUtils.uploadIgnoreInstall(context, zzAdEntity);

                LogUtils.w("DSP", "<DSP轮询>安装广告应用流程, 安装提醒次数[" + adAppInfo.getShowInstallCount() +
                        "]已经超过指定次数[5], 广告信息::->" + zzAdEntity.toString());

                return isDelAdInfo;
            }

            final String installPackageName = AppUtils.isApkFileComplete(
                    context,
                    adAppInfo.getApkFileDir());
            if (TextUtils.isEmpty(installPackageName)) {
                FileUtils.deleteFile(adAppInfo.getApkFileDir());

                LogUtils.e("DSP", "<DSP轮询>安装广告应用流程, Apk包不完整[" + adAppInfo.getApkFileDir() + "], 广告信息::->" + zzAdEntity.toString());
                return isDelAdInfo;
            }

            // Fills the entity's package name from the APK when it was missing, before the
            // statistics calls below use the entity.
            if (TextUtils.isEmpty(zzAdEntity.getPackageName())) {
                zzAdEntity.setPackageName(installPackageName);
            }

            boolean isError = !AppUtils.installApk(context, adAppInfo.getApkFileDir());

            AdAppInfoModel update = new AdAppInfoModel();
            update.setId(adAppInfo.getId());
            // Raises the count by one and resets the prompt time, so the next prompt is at least 4
            // hours away.
            update.setShowInstallCount(adAppInfo.getShowInstallCount() + 1);
            update.setShowInstallTime(System.currentTimeMillis());

            AdAppInfoTable.getInstance().updateAdAppInfo(update);

            StatisticsUtils.uploadAdStartInstalled(context, zzAdEntity, isUploadStartInstallToDsp);

            if (isError) {
                StatisticsUtils.uploadAdInstallFaild(context, zzAdEntity);
            }
        } catch (Throwable throwable) {
            LogUtils.e("DSP", "<DSP轮询>安装广告应用异常.", throwable);
        }

        // Also reached after a caught Throwable, so the row is kept and retried on a later pass.
        return false;
    }

    // Every path reads the context from DspAdManager, so that manager must hold a context before
    // any method here runs.
    private static Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

}
