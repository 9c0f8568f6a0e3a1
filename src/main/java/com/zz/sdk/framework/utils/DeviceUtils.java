/*
 * Reads device facts from Android services: screen pixels and orientation from the context's
 * Resources, the subscriber id from TelephonyManager, WebView's default user agent, and the first
 * non-loopback IPv4 address across all network interfaces. Only the user agent is kept, in a
 * static after the first lookup.
 */
package com.zz.sdk.framework.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息工具类: 屏幕尺寸、横竖屏、IMSI、WebView的User-Agent及本机IP.
 */
public class DeviceUtils {

    /** WebView默认User-Agent, 首次获取后缓存 */
    private static String sWebViewUserAgent;

    /**
     * 获取屏幕尺寸
     *
     * @param context
     * @return {宽, 高}, 单位像素
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new int[] {displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * 当前是否为横屏
     *
     * @param context
     * @return
     */
    public static boolean isOrientationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 获取IMSI(需要READ_PHONE_STATE权限, 无权限时抛出SecurityException)
     *
     * @param context
     * @return 无SIM卡时为null
     */
    public static String getIMSI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取WebView的User-Agent, 首次调用需在UI线程中执行(创建WebView)
     *
     * @param context
     * @return
     */
    public static String getWebViewUserAgent(Context context) {
        // A temporary WebView exists only to read its default settings and is destroyed at once;
        // later calls return the kept string and never touch the context.
        if (sWebViewUserAgent == null) {
            WebView webView = new WebView(context);
            sWebViewUserAgent = webView.getSettings().getUserAgentString();
            webView.destroy();
        }
        return sWebViewUserAgent;
    }

    /**
     * 获取本机IP: 第一个非回环的IPv4地址
     *
     * @return 无可用地址时返回null
     */
    public static String getHostIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // NetworkInterface.getNetworkInterfaces returns null when no interfaces are found,
            // hence the guard before iterating.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Interfaces and addresses are scanned in enumeration order and the first
                    // match wins, so with several active networks that order decides the result;
                    // IPv6 addresses are always skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The exception is only logged, so the caller sees null, the same as when no address
            // is found.
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>获取本机IP异常.", e);
        }
        return null;
    }
}
