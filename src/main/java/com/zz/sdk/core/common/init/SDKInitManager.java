/*
 * Reports this install to the server in two steps: first device details, then SDK and app details.
 * Once the second step succeeds, the value 1 is persisted under PROP_KEY_SDK_INIT_VERSION, and
 * later calls in any process return at once. uploadInitInfo starts at most one attempt per 300000
 * ms window (tracked in memory by mInitTime), and only when the network is usable. The work runs
 * on ThreadExecutorProxy. Each payload is a JSONObject turned into a string, then sent by
 * uploadData as a compressed "data" field plus a CRC "checkSum" of the uncompressed text.
 */
package com.zz.sdk.core.common.init;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lorsatix.ShareprefereUtil;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.AppUtils;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.NetworkUtils;
import com.zz.sdk.framework.utils.StringUtils;
import com.zz.sdk.framework.utils.ZipUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKInitManager {

    /**
     * Lazily created holder. uploadInitInfo and its worker Runnable read and write the two fields
     * below through it.
     */
    private static SDKInitManager sInstance;

    /**
     * SDK初始化标识: 1表示已初始化
     */
    private int mSDKVersionCode;
    /**
     * 最后一次尝试上报的时间
     */
    private long mInitTime;

    private SDKInitManager() {
        // The stored flag defaults to -1 when absent, so a fresh install starts as not reported.
        // Only the worker below sets it to 1.
        mSDKVersionCode = ShareprefereUtil.getInstance(getContext())
                .getData("PROP_KEY_SDK_INIT_VERSION", -1);
    }

    /**
     * Double-checked creation without volatile on sInstance. The constructor reads preferences, so
     * the first call needs DspAdManager to already hold a Context.
     */
    private static SDKInitManager getInstance() {

        if (sInstance == null) {
            synchronized (SDKInitManager.class) {
                if (sInstance == null) {
                    sInstance = new SDKInitManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Can be called freely: it returns without work when already reported, within the 5-minute
     * window, or offline. Otherwise it stamps mInitTime and queues one background upload.
     */
    public static void uploadInitInfo() {
        if (sInstance == null) {
            sInstance = getInstance();
        }

        // Only the exact value 1 counts as done. Any other stored value, including -1, keeps the
        // upload eligible.
        boolean isSDKInit = sInstance.mSDKVersionCode == 1;
        // Each guard is evaluated only if the earlier one passed. The timeout is checked only when
        // not yet initialised, and the network only when the window has passed.
        boolean isTimeOut = !isSDKInit && DateUtils.isTimeOut(sInstance.mInitTime, 300000L);
        boolean isNetWorkOK = isTimeOut && NetworkUtils.isNetworkOK(getContext());
        if (!isSDKInit && isTimeOut && isNetWorkOK) {
            // The time is stamped before the task runs, so repeat calls in the next 300000 ms
            // queue nothing. A failed upload therefore also waits out the full window before
            // retrying.
            sInstance.mInitTime = System.currentTimeMillis();
            ThreadExecutorProxy.execute(new Runnable() {

                @Override
                public void run() {
                    // 如果设备信息没有上报成功, 那么, 先尝试继续上报设备信息
                    if (sInstance.mSDKVersionCode <= 0) {
                        // Device info success is never persisted on its own. If the SDK step below
                        // fails, the next attempt sends device info again.
                        String mobileInfoParam = StringUtils.toString(createMobileInfoParam());
                        String mobileInfoUrl = ZZHttpParameUtils
                                .getFullHttpUrl("/ps/userMobileInfo.do");
                        LogUtils.i("DSP", "<初始化>通过Url[" + mobileInfoUrl
                                + "]上报设备信息::->" + mobileInfoParam);

                        // An empty URL or payload ends the task without touching mInitTime or the
                        // flag, so it is simply retried after the window.
                        if (TextUtils.isEmpty(mobileInfoUrl) || TextUtils.isEmpty(mobileInfoParam)) {
                            return;
                        }

                        // Any empty or null response counts as failure. The response body itself
                        // is never parsed.
                        String response = uploadData(getContext(), mobileInfoUrl, mobileInfoParam);
                        if (TextUtils.isEmpty(response)) {
                            LogUtils.u("DSP", "<初始化>上报设备信息失败!");
                            return;
                        }
                    }

                    // Runs after a successful device step, or directly when mSDKVersionCode is
                    // above 0 but not 1.
                    String sdkInfoParam = StringUtils.toString(createSDKInfoParam());
                    String sdkInfoUrl = ZZHttpParameUtils.getFullHttpUrl("/ps/userSdkInfo.do");
                    LogUtils.i("DSP", "<初始化>通过Url[" + sdkInfoUrl
                            + "]上报SDK信息::->" + sdkInfoParam);

                    if (TextUtils.isEmpty(sdkInfoUrl) || TextUtils.isEmpty(sdkInfoParam)) {
                        return;
                    }

                    String response = uploadData(getContext(), sdkInfoUrl, sdkInfoParam);
                    if (TextUtils.isEmpty(response)) {
                        LogUtils.u("DSP", "<初始化>上报SDK信息失败!");

                    } else {
                        // 上报成功, 则更新初始化版本号
                        sInstance.mSDKVersionCode = 1;
                        // Writes to the same key the constructor reads, so future processes start
                        // with mSDKVersionCode = 1 and skip all uploads.
                        ShareprefereUtil.getInstance(getContext())
                                .saveData("PROP_KEY_SDK_INIT_VERSION", 1);
                    }
                }
            });
        }
    }

    /**
     * 创建设备信息上报接口上行参数
     */
    private static JSONObject createMobileInfoParam() {

        // Context is not null-checked here. Any failure in the getters falls into the catch and
        // makes the whole result null.
        JSONObject paramJSONObj = new JSONObject();
        try {
            paramJSONObj.put("mid", ZZHttpParameUtils.getMId(getContext()));
            paramJSONObj.put("appid", ZZHttpParameUtils.getAppId(getContext()));
            paramJSONObj.put("channelId", ZZHttpParameUtils.getChannelId(getContext()));
            paramJSONObj.put("subChannelId", ZZHttpParameUtils.getSubChannelId(getContext()));
            paramJSONObj.put("model", ZZHttpParameUtils.getSystemModel());
            paramJSONObj.put("release", ZZHttpParameUtils.getSystemRelease());
            paramJSONObj.put("sdkInt", ZZHttpParameUtils.getSystemVersionCode());
            paramJSONObj.put("romName", ZZHttpParameUtils.getROMName());
            paramJSONObj.put("romVersion", ZZHttpParameUtils.getROMVersion());

            int[] screenSizeArray = ZZHttpParameUtils.getScreenSize(getContext());
            // Missing entries fall back to -1. For example, an empty array gives width -1 and
            // height -1, and {1080} gives width 1080 and height -1.
            paramJSONObj.put("width", screenSizeArray.length > 0 ? screenSizeArray[0] : -1);
            paramJSONObj.put("height", screenSizeArray.length > 1 ? screenSizeArray[1] : -1);

            paramJSONObj.put("cn", ZZHttpParameUtils.getCPUNum());
            paramJSONObj.put("cpuSpeed", ZZHttpParameUtils.getCPUFrequency());
            paramJSONObj.put("version", "2.3.9");
            paramJSONObj.put("sysVersion", ZZHttpParameUtils.getDeviceDisplay());

        } catch (Throwable e) {
            LogUtils.u("DSP", "<初始化>创建上报设备信息接口上行参数异常.", e);
            // Discarding the partly filled object means a payload is either complete or absent.
            paramJSONObj = null;
        }

        return paramJSONObj;
    }

    /**
     * 创建SDK信息上报接口上行参数
     */
    private static JSONObject createSDKInfoParam() {
        JSONObject paramJSONObj = null;
        Context context = getContext();
        // With no Context nothing is built and null is returned.
        if (context == null) {
            LogUtils.u("DSP", "<初始化>创建上报SDK信息上行参数失败, Context为空!");

        } else {
            paramJSONObj = new JSONObject();
            try {
                paramJSONObj.put("mid", ZZHttpParameUtils.getMId(context));
                paramJSONObj.put("channelId", ZZHttpParameUtils.getChannelId(context));
                paramJSONObj.put("subChannelId", ZZHttpParameUtils.getSubChannelId(context));
                paramJSONObj.put("appid", ZZHttpParameUtils.getAppId(context));

                String packageName = context.getPackageName();
                PackageInfo packageInfo = AppUtils.getAppPackageInfo(context, packageName);
                // Both packageInfo and appInfo may be null. Each field that uses them below has
                // its own fallback, such as an empty internalPath.
                ApplicationInfo appInfo = packageInfo != null ? packageInfo.applicationInfo : null;
                paramJSONObj.put("pkgName", packageName);
                paramJSONObj.put("verName", AppUtils.getAppVersionName(packageInfo));
                // verCode is sent as a string, while pVerCode below is sent as a number.
                paramJSONObj.put("verCode", String.valueOf(AppUtils.getAppVersionCode(packageInfo)));
                paramJSONObj.put("internalType", 0);
                paramJSONObj.put("internalPath", appInfo != null ? appInfo.sourceDir : "");
                paramJSONObj.put("internalCI", -1);

                paramJSONObj.put("pVersion", "SDK_V1.0.0");
                paramJSONObj.put("pVerCode", 1);

                paramJSONObj.put("imei", ZZHttpParameUtils.getIMEI(context));
                paramJSONObj.put("imsi", ZZHttpParameUtils.getIMSI(context));
                paramJSONObj.put("version", "2.3.9");
                paramJSONObj.put("sysVersion", ZZHttpParameUtils.getDeviceDisplay());

                paramJSONObj.put("baseVer", AppUtils.getAppVersionName(packageInfo));
                paramJSONObj.put("instlPermiss", ZZHttpParameUtils.hasInstallPermission(context));
                paramJSONObj.put("sysSign", ZZHttpParameUtils.hasSystemSign(context));
                paramJSONObj.put("sdkInt", ZZHttpParameUtils.getSystemVersionCode());
                paramJSONObj.put("space", ZZHttpParameUtils.getAvailableExtSpace());
                // This key holds the int 0 when appInfo is null, and otherwise a boolean: true for
                // a system app or an updated system app.
                paramJSONObj.put("activeType", appInfo == null ? 0 : (
                        (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
                paramJSONObj.put("userSpace", ZZHttpParameUtils.getAvailableDataSpace());
                paramJSONObj.put("runMem", ZZHttpParameUtils.getTotalMem());
                paramJSONObj.put("lastMem", ZZHttpParameUtils.getAvailableMem(context));

            } catch (Throwable e) {
                LogUtils.u("DSP", "<初始化>创建上报SDK信息接口上行参数异常.", e);
                // As with device info, any exception yields null rather than a partial object.
                paramJSONObj = null;
            }

        }

        return paramJSONObj;
    }

    /**
     * Returns the server's response text, or null when the input is missing or sending throws.
     * Callers treat null and empty the same way.
     */
    private static String uploadData(Context context, String uploadUrl, String uploadData) {
        String response = null;

        if (context == null || TextUtils.isEmpty(uploadUrl) || TextUtils.isEmpty(uploadData)) {

            LogUtils.e("DSP_STATISTICS", "<初始化>上报初始化数据失败, " +
                    "上报的Context[" + context + "]或Url[" + uploadUrl + "]" +
                    "或数据[" + uploadData + "]为空!");

        } else {

            try {
                Map<String, String> param = new HashMap<String, String>();
                // 压缩后的数据
                param.put("data", ZipUtils.encodeZip(uploadData));
                // 原始数据的CRC校验和
                param.put("checkSum", String.valueOf(ZipUtils.getCRC(uploadData)));

                // The call is synchronous and blocks the calling thread. uploadInitInfo only
                // reaches it from its background Runnable.
                response = ZZHttpRequestUtils.sendHttpRequestForSync(context, null,
                        uploadUrl, 1, param, true);

            } catch (Throwable e) {
                LogUtils.e("DSP_STATISTICS", "<初始化>上报初始化数据失败, 处理上报业务时异常, " +
                        "上传的Url[" + uploadUrl + "], 数据[" + uploadData + "]!", e);
            }
        }

        return response;
    }

    /**
     * May return null before the SDK has a Context. Only createSDKInfoParam and uploadData check
     * for that.
     */
    private static Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

}
