package com.prisanex.ccas.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng analytics calls of the app. Each is guarded, so a failing or unreachable Umeng never
 * stops the app.
 */
public class MobclickAgentUtils {

    public static final String TAG = "MobclickAgentUtils";

    /**
     * Normal app scenario; pages are reported per fragment (onPageStart/onPageEnd), not per
     * activity.
     */
    public static void init(Context context) {
        // Catches Throwable, not just Exception, so errors raised from the SDK such as
        // NoClassDefFoundError are also caught.
        try {
            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
            // Turned off because pages are counted from the fragments; otherwise activities would
            // be counted as well.
            MobclickAgent.openActivityDurationTrack(false);
        } catch (Throwable e) {
            LOG.warn(TAG, "Umeng Init Failed!", e);
        }
    }

    /**
     * Pair each call with onPageEnd under the same pageName.
     */
    public static void onPageStart(String pageName) {
        try {
            MobclickAgent.onPageStart(pageName);
        } catch (Throwable e) {
            LOG.warn(TAG, "Umeng Page Start Failed!", e);
        }
    }

    public static void onPageEnd(String pageName) {
        try {
            MobclickAgent.onPageEnd(pageName);
        } catch (Throwable e) {
            LOG.warn(TAG, "Umeng Page End Failed!", e);
        }
    }
}
