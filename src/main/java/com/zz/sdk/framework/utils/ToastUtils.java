/*
 * Shows short Android toasts and logs every request first; showForDebug shows one only while the
 * LogUtils log flag is on.
 */
package com.zz.sdk.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static void showForDebug(Context context, String content) {
        if (LogUtils.sIS_SHOW_LOG) {
            show(context, content);
        }
    }

    public static void show(Context context, String content) {
        LogUtils.e("DSP", "显示Toast[" + context + "], 内容::->" + content);
        // A null context or empty text is still logged but not shown.
        if (context != null && !TextUtils.isEmpty(content)) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        }
    }
}
