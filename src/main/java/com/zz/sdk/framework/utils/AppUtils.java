/*
 * Static helpers around PackageManager and Intents: they look up installed packages and parse APK
 * archives, read labels, versions and a file digest, and start activities to install an APK,
 * launch an app, open a URL in a chosen browser or follow a deep link. Installed-package lookups
 * go through getAppPackageInfo and archive lookups through getPackageInfo, both of which turn
 * missing input or a lookup failure into null. The launch methods catch failures and report
 * success as a boolean instead of throwing. No state is kept between calls; each call asks the
 * PackageManager afresh.
 */
package com.zz.sdk.framework.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppUtils {

    /**
     * 判定具体应用是否已经安装
     *
     * @param context
     * @param pkg
     * @return
     */
    public static boolean isAppExist(Context context, String pkg) {
        // Presence depends only on whether the lookup returned info, so a null context, an empty
        // name or an unknown package all give false.
        PackageInfo pi = getAppPackageInfo(context, pkg);
        return (pi != null);
    }

    /**
     * 此方法需与isAppExist方法配合使用
     *
     * @param context
     * @param pkg
     * @return
     */
    public static PackageInfo getAppPackageInfo(Context context, String pkg) {
        PackageInfo pi = null;
        // A null context or empty name returns null without touching the PackageManager.
        if (context == null || TextUtils.isEmpty(pkg)) {
            return pi;
        }
        try {
            // Flag 0 requests only the basic package fields; any exception, including an unknown
            // package, is swallowed and leaves pi null.
            pi = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception ex) {
        }
        return pi;
    }

    /**
     * 获得apk的MD5值
     *
     * @param context
     * @param packagename
     */
    public static String getAppMD5(Context context, String packagename) {
        try {
            ApplicationInfo ai = null;
            PackageInfo packageInfo = getAppPackageInfo(context, packagename);
            if (packageInfo != null) {
                ai = packageInfo.applicationInfo;
            }
            if (ai != null) {
                // Falls back to publicSourceDir when sourceDir is empty, and that installed APK
                // path is what FileUtils.getMD5 receives.
                String sourceDir = TextUtils.isEmpty(ai.sourceDir) ? ai.publicSourceDir : ai.sourceDir;
                return FileUtils.getMD5(sourceDir);
            }
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        // Null when the package is not installed, has no ApplicationInfo, or hashing throws.
        return null;
    }

    /**
     * 获取应用名称
     *
     * @param context
     * @param packageName
     * @return
     */
    public static String getAppTitle(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageInfo pi = getAppPackageInfo(context, packageName);
            if (pi != null && pi.applicationInfo != null) {
                return StringUtils.toString(pi.applicationInfo.loadLabel(context.getPackageManager()));
            }
        }
        // An empty string, never null, for missing input, an uninstalled package or absent
        // ApplicationInfo.
        return "";
    }

    /**
     * 此方法需与isAppExist方法配合使用
     *
     * @param context
     * @param pi
     * @return
     */
    public static String getAppTitle(Context context, PackageInfo pi) {
        String appTitle = "";
        if (pi != null && pi.applicationInfo != null) {
            // Unlike the package-name overload, context is not null-checked here, so callers must
            // pass a non-null context whenever pi carries ApplicationInfo.
            appTitle = StringUtils.toString(pi.applicationInfo.loadLabel(context.getPackageManager()));
        }
        return appTitle;
    }

    /**
     * 获取应用的版本号
     *
     * @param pi
     * @return
     */
    public static int getAppVersionCode(PackageInfo pi) {
        // -1 signals a null PackageInfo, as returned by getAppPackageInfo for a package that is
        // not installed.
        return (pi != null) ? pi.versionCode : -1;
    }

    /**
     * 获取应用版本名称
     *
     * @param pi
     * @return
     */
    public static String getAppVersionName(PackageInfo pi) {
        return (pi != null) ? pi.versionName : "";
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            // GET_META_DATA fills ApplicationInfo.metaData so the calling app's manifest meta-data
            // can be read; any failure, including a null context, ends in null.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return null;
    }

    /**
     * 安装apk
     *
     * @param path
     */
    public static boolean installApk(Context context, String path) {
        boolean ret = false;
        if (!TextUtils.isEmpty(path)) {
            try {
                // The archive must parse to a package name before an install is attempted, so an
                // unparseable file is rejected and false returned.
                String packageName = isApkFileComplete(context, path);
                if (!TextUtils.isEmpty(packageName)) {
                    File file = new File(path);
                    if (file.exists()) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A file Uri with the APK MIME type lets the system installer pick up the
                        // intent.
                        installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        context.startActivity(installIntent);
                        // True only means the installer activity was started, not that
                        // installation finished.
                        ret = true;
                    }
                }
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
        }
        return ret;
    }

    /**
     * 安全的拉起App应用
     *
     * @param context
     * @param targetPkgName
     * @return
     */
    public static boolean safeStartActivity(Context context, String targetPkgName) {
        boolean ret = false;
        try {
            if (context != null && !TextUtils.isEmpty(targetPkgName)) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(targetPkgName);
                // Without a launch intent, an explicit intent is built to the class named in
                // ApplicationInfo.className, if the package is installed and that name is set.
                if (launchIntent == null) {
                    PackageInfo info = AppUtils.getAppPackageInfo(context, targetPkgName);
                    if (info != null && !TextUtils.isEmpty(info.applicationInfo.className)) {
                        launchIntent = new Intent();
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.setClassName(targetPkgName, info.applicationInfo.className);
                    }
                }
                // If neither path yields an intent, nothing is started and false is returned.
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                    ret = true;
                }
            }
        } catch (ActivityNotFoundException e) {
            // A missing target activity and any other failure both end as false, so no exception
            // reaches the caller.
            ret = false;
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 跳转浏览器
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean gotoBrowser(Context context, String url) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(url)) {
            return result;
        }
        try {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null or empty package leaves the intent implicit, so the system picks a handler
            // itself.
            String bestPkg = getBestBrowser(context, url);
            if (!TextUtils.isEmpty(bestPkg)) {
                browserIntent.setPackage(bestPkg);
            }
            context.startActivity(browserIntent);
            result = true;
        } catch (Throwable is) {
            // A failure, such as no activity handling the URL, is logged with the URL and reported
            // as false.
            LogUtils.u("DSP", "<DSP工具>调用外部浏览器失败, url:[" + url + "]", is);
            result = false;
        }
        return result;
    }

    /**
     * Picks a browser package for the URL in three tiers: the default handler if it has a launch
     * intent, else the first preset package found among the handlers, else a random handler; null
     * when nothing handles the URL or an error occurs.
     */
    private static String getBestBrowser(Context context, String url) {

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            PackageManager packageManager = context.getPackageManager();
            ResolveInfo defInfo = packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            String defPkg = (defInfo != null && defInfo.activityInfo != null) ? defInfo.activityInfo.packageName : null;

            // Requiring a launch intent skips a resolved package with no launcher entry, such as
            // the system chooser when no default is set.
            if (!TextUtils.isEmpty(defPkg) && packageManager.getLaunchIntentForPackage(defPkg) != null) {
                LogUtils.d("DSP_UTILS" , "<DSP工具>当前默认浏览器为: " + defPkg);
                return defInfo.activityInfo.packageName;
            }
            List<String> pkgList = new ArrayList<String>();
            List<ResolveInfo> browserActivity = packageManager.queryIntentActivities(browserIntent, PackageManager.GET_INTENT_FILTERS);
            for (ResolveInfo browserSchemeActivity : browserActivity) {
                // A package with several matching activities is added once per activity, which
                // weights the random pick toward it.
                pkgList.add(browserSchemeActivity.activityInfo.packageName);
            }
            if (pkgList.isEmpty()) {
                return null;
            }
            // Array order is priority: the earliest entry that is present among the handlers wins.
            String[] preBrowsers = {"com.UCMobile.yunos",//自带UC浏览器
            "com.UCMobile","com.tencent.mtt","com.browser_llqhz",
            "com.qihoo.browser","com.baidu.browser.apps",
            "sogou.mobile.explorer", "com.funnylemon.browser",
            "com.baidu.browser.apps_mr",
                    "com.ijinshan.browser_fast","com.browser2345",
                    "com.uc.browser.hd","com.lenovo.browser","com.android.chrome",
                    "org.mozilla.firefox", "com.oupeng.browser","com.android.browser"};
            //优先选择预设浏览器
            for (String preBrowser : preBrowsers) {
                if (pkgList.contains(preBrowser)) {
                    LogUtils.d("DSP_UTILS", "<DSP工具>当前预设浏览器为: " + preBrowser);
                    return preBrowser;
                }
            }
            // 取随机的一个
            return pkgList.get(new Random().nextInt(pkgList.size()));
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP工具>选择默认浏览器异常, url:[ " + url + "]", e);
            try {
                return null;
            } catch(Throwable t) {
                LogUtils.u("DSP", "<DSP工具>选择默认浏览器异常, url:[ " + url + "]", t);
                return null;
            }
        }
    }

    /**
     * 跳转App应用
     *
     * @param context
     * @param deepLinkUri
     * @return
     */
    public static boolean gotoApp(Context context, String deepLinkUri) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(deepLinkUri)) {
            LogUtils.e("DSP", "<DSP工具>通过DeepLink链接启动应用失败, Context[" + context + "]或deepLinkUri[" + deepLinkUri + "]为空.");
            return false;
        }
        // Only links that StringUtils.isDeepLink accepts go on; others are logged and rejected
        // before any intent is built.
        if (!StringUtils.isDeepLink(deepLinkUri)) {
            LogUtils.e("DSP", "<DSP工具>通过DeepLink链接启动应用失败, 链接[" + deepLinkUri + "]非DeepLink链接.");
            return false;
        }
        try {
            final Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUri));
            // Checking for a matching activity first returns false when no app claims the link,
            // instead of reaching startActivity.
            if (deviceCanHandleIntent(context, urlIntent)) {
                urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(urlIntent);
                result = true;
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return result;
    }

    /**
     * 判断需要安装的Apk是否完整
     *
     * @param context
     * @param apkPath
     */
    public static String isApkFileComplete(Context context, String apkPath) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, apkPath);
            if (packageInfo != null) {
                // The parsed archive's package name doubles as the success marker; null means
                // missing input or an unparseable file.
                return packageInfo.packageName;
            }
        } catch (Exception e) {
            LogUtils.e("DSP_UTILS" , "<DSP工具>*****解析未安装的apk出现异常 *****", e);
        }
        return null;
    }

    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        PackageInfo packageInfo = null;
        if (context == null || TextUtils.isEmpty(apkPath)) {
            LogUtils.e("DSP_UTILS", "<DSP工具>判断Apk文件是否完整失败, Context["+ context + "]或Apk文件路径["+ apkPath + "]为空.");
        } else {
            try {
                // getPackageArchiveInfo reads an APK on disk without installing it; GET_ACTIVITIES
                // also fills its activities array, and it returns null for a file it cannot parse.
                packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            } catch (Throwable e) {
                LogUtils.e("DSP_UTILS" , "<DSP工具>*****解析未安装的apk出现异常 *****", e);
            }
        }
        return packageInfo;
    }

    public static boolean deviceCanHandleIntent(Context ctx, Intent intent) {
        try {
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            // Flag 0 counts every matching activity, so any handler at all makes this true; a null
            // context is caught and gives false.
            return !activities.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取已安装的App列表
     *
     * @param context
     * @param addSystemAPP true:已安装App列表中包括系统App, false:不包括
     * @return
     */
    public static List<String> getInstalledAppPkgList(Context context, boolean addSystemAPP) {
        List<String> pkgList = new ArrayList<String>();
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for(PackageInfo info : packages) {
                // Example: with addSystemAPP false, a package whose flags lack FLAG_SYSTEM is kept
                // and one with FLAG_SYSTEM is dropped.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    pkgList.add(info.packageName);
                } else {
                    if (addSystemAPP) {
                        pkgList.add(info.packageName);
                    }
                }
            }
        } catch (Throwable t) {
            // On failure the packages gathered so far are returned, possibly an empty list, never
            // null.
            LogUtils.printStackTrace(t);
        }
        return pkgList;
    }
}
