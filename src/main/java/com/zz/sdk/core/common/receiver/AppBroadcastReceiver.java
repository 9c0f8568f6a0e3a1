/*
 * Reacts to package broadcasts. When a package-added intent arrives, it strips the "package:"
 * prefix from the data string. Then, on a background thread, it looks up stored ad app records for
 * that package and picks the record whose stored APK MD5 matches the installed app's MD5, or else
 * the first record. Only if that record has no install time yet does it stamp the time, report the
 * install, remove the download task, delete the APK file and add the package to AppOpenListener's
 * list. The stored install time keeps a repeated broadcast from reporting the same install twice.
 */
package com.zz.sdk.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorsatix.service.AppOpenListener;
import com.zz.sdk.core.common.database.model.AdAppInfoModel;
import com.zz.sdk.core.common.database.table.AdAppInfoTable;
import com.zz.sdk.core.common.download.DownloadFileManager;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.AppUtils;
import com.zz.sdk.framework.utils.FileUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.List;

/**
 * app广播接收者
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The data string of a package broadcast is a URI such as "package:com.example.app"; an
        // intent with no data ends here.
        String appPkg = intent.getDataString();
        if (TextUtils.isEmpty(appPkg)) return;

        final String pkg = "package:";
        int startIndex = appPkg.indexOf(pkg);
        // Everything after the first "package:" is kept, so "package:com.example.app" becomes
        // "com.example.app"; a string without the prefix is used unchanged.
        if (startIndex >= 0) {
            appPkg = appPkg.substring(startIndex + pkg.length());
        }
        // Copied into a final local because the anonymous Runnable below captures it.
        final String appPackage = appPkg;
        LogUtils.v("DSP",
                "AppBroadcastReceiver.onReceive(" + intent.getAction() + ", " + appPkg + ")");

        String action = intent.getAction();
        // Only installs are handled; any other action is only logged above.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            try {
                //安装App成功
                ThreadExecutorProxy.runOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        // A query model with only the package name set, so records are matched by
                        // package.
                        AdAppInfoModel adAppInfoModel = new AdAppInfoModel();
                        adAppInfoModel.setPackageName(appPackage);
                        List<AdAppInfoModel> dbAppInfoList = AdAppInfoTable.getInstance()
                                .queryAdAppInfo(adAppInfoModel);
                        if (dbAppInfoList == null || dbAppInfoList.isEmpty()) return;
                        String apkFileMd5 = AppUtils.getAppMD5(context, appPackage);
                        AdAppInfoModel dbAppInfo = null;
                        for (AdAppInfoModel appInfo : dbAppInfoList) {
                            if (appInfo == null) continue;
                            // When the installed app's MD5 cannot be read, the first non-null
                            // record is taken without comparing digests.
                            if (TextUtils.isEmpty(apkFileMd5)) {
                                dbAppInfo = appInfo;
                                break;
                            }
                            if (apkFileMd5.equals(appInfo.getApkFileMD5())) {
                                dbAppInfo = appInfo;
                                break;
                            }
                        }

                        // With no digest match, falls back to the first record, which may itself
                        // be null and is checked next.
                        if (dbAppInfo == null) {
                            dbAppInfo = dbAppInfoList.get(0);
                        }

                        if (dbAppInfo == null) return;
                        // A record that already has an install time was handled by an earlier
                        // broadcast, so nothing is reported again.
                        if (dbAppInfo.getInstallTime() > 0) return;

                        //安装完成时间
                        AdAppInfoModel newAdAppInfoModel = new AdAppInfoModel();
                        // A fresh model holding only the record id and the new install time is
                        // passed to the update, not the full stored record.
                        newAdAppInfoModel.setId(dbAppInfo.getId());
                        newAdAppInfoModel.setInstallTime(System.currentTimeMillis());
                        AdAppInfoTable.getInstance().updateAdAppInfo(newAdAppInfoModel);

                        //广告安装成功增加统计数据
                        StatisticsUtils.uploadAdInstallSuccess(context, dbAppInfo.getZZAdEntity());

                        //移除APK下载任务
                        if (2 != dbAppInfo.getDownloadMethod()) {
                            // Download method 2 passes false to removeDownloadTask; every other
                            // method passes true.
                            DownloadFileManager.removeDownloadTask(dbAppInfo
                                    .getDownloadId(), true);
                        } else {
                            DownloadFileManager.removeDownloadTask(dbAppInfo.
                                    getDownloadId(), false);
                        }

                        //安装成功将文件删除
                        FileUtils.deleteFile(dbAppInfo.getApkFileDir());

                        //安装成功后，添加到打开监听列表
                        AppOpenListener.getInstance(context).addToList(dbAppInfo.getPackageName());
                    }
                });
            } catch (Throwable t) {
                // Only failures while scheduling the task are caught here; exceptions inside run()
                // happen later on the worker thread and are outside this catch.
                LogUtils.printStackTrace(t);
            }
        }
    }

}
