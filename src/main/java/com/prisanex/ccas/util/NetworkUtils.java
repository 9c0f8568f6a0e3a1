package com.prisanex.ccas.util;

import com.prisanex.ccas.AppContext;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;

/**
 * Network state of the device for the app, read through the SDK's helpers with the app context.
 */
public class NetworkUtils {

    /**
     * Whether a network is connected or connecting.
     */
    public static boolean isNetworkValid() {
        // Reads AppContext's context, so it works only once the Application is attached.
        return com.zz.sdk.framework.utils.NetworkUtils.isNetworkOK(AppContext.getContext());
    }

    /**
     * The network name sent with the statistics ("network").
     */
    public static String getNetworkInfo() {
        return ZZHttpParameUtils.getNetworkName(AppContext.getContext());
    }

    /**
     * The SIM card type sent with the statistics ("cardType").
     */
    public static String getCardType() {
        // The value and its format come from the SDK.
        return ZZHttpParameUtils.getSimType(AppContext.getContext());
    }
}
