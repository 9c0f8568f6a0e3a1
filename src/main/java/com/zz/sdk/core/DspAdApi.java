/*
 * Static entry points that pass init, showing, app-open notices, polling and teardown to the
 * DspAdManager singleton, with ICallback reporting how a show turned out. init comes first, since
 * the views take their Context from the manager.
 */
package com.zz.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * dsp的对外接口, 用于启动, 展示, 回调
 */
public class DspAdApi
{

    /**
     * 初始化
     */
    public static void init(Context context)
    {
        DspAdManager.getInstance().init(context);
    }

    public static void showAd(int groupType, long groupId, final ICallback callBack) {
    }

    /**
     * 展示广告
     */
    public static void showAd(RelativeLayout baseAdview, int groupType, long groupId, int dsptype, final ICallback callBack) {
        DspAdManager.getInstance().showAd(baseAdview, groupType, groupId, dsptype, callBack);
    }

    public static void onOpen(String packageName) {
        DspAdManager.getInstance().openApp(packageName);
    }

    public static void onPolling() {
        DspAdManager.getInstance().onPolling();
    }

    public static void onDestory(){
        DspAdManager.getInstance().onDestory();
    }


    /**
     * Result callback for showAd; BUNDLE_KEY_MESSAGE is the extras key "msg".
     */
    public interface ICallback {

        String BUNDLE_KEY_MESSAGE = "msg";

        /**
         * success
         */
        void onSuccess(String dspName, Bundle extras);

        /**
         * failure
         */
        void onFail(String msg, Bundle extras);
    }

}
