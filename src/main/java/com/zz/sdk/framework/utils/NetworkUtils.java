/*
 * Reports connectivity by asking HttpConnector for the network type and treating anything but
 * NETWORKTYPE_NULL as usable.
 */
package com.zz.sdk.framework.utils;

import android.content.Context;

import com.zz.sdk.framework.net.connector.HttpConnector;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    /**
     * 网络是否可用(已连接或正在连接)
     *
     * @param context
     * @return
     */
    public static boolean isNetworkOK(Context context) {
        return HttpConnector.getNetWorkType(context) != HttpConnector.NETWORKTYPE_NULL;
    }
}
