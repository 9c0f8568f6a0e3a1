/*
 * Gathers the values that request builders put into ad requests: the server URL for the current
 * build target, app and channel identifiers, device identifiers, hardware, screen, memory,
 * network, operator and location data. Most methods are stateless one-liners that delegate to
 * SystemUtils, DeviceUtils, SDCardUtils, Build or an Android system service, and several ignore
 * their Context parameter. Network and operator values are first reduced to small integer codes,
 * and the name and string variants are derived from those codes. File-based values such as CPU
 * frequency and total memory come from readFirstLine, which yields null on any failure.
 */
package com.zz.sdk.core.common.http;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.prisanex.ccas.ui.activity.SplashScreenActivity;
import com.prisanex.ccas.util.SystemUtils;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.Constants;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.SDCardUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 请求参数工具类: 接口地址, 应用信息(AppId、渠道), 设备标识(MID、IMEI、IMSI等)及设备、网络、系统信息
 */
public class ZZHttpParameUtils {

    /** 网络类型名称, 下标为{@link #getNetworkType}的返回值 */
    private static final String[] NETWORK_NAMES = {"none", "wifi", "2g", "3g", "4g", "other"};

    /**
     * 获取爱告服务器接口的完整地址: NET_TYPE对应的服务器地址(可由meta-data "ZZ_URL_" + NET_TYPE覆盖) + action
     */
    public static String getFullHttpUrl(String action) {
        // The default base URL is picked by build target: NET_TYPE equal to NET_ALPHA or NET_BETA
        // selects that URL, and any other value falls back to the release URL.
        String baseUrl;
        if (Constants.NET_ALPHA.equals(Constants.NET_TYPE)) {
            baseUrl = Constants.URL_ALPHA;
        } else if (Constants.NET_BETA.equals(Constants.NET_TYPE)) {
            baseUrl = Constants.URL_BETA;
        } else {
            baseUrl = Constants.URL_RELEASE;
        }
        // A meta-data entry named ZZ_URL_ plus NET_TYPE overrides the chosen base. The action is
        // appended as is, with no separator added between base and action.
        return SystemUtils.getMetaString("ZZ_URL_" + Constants.NET_TYPE, baseUrl) + action;
    }

    /**
     * 获取MID: 由IdentityManager获取; 其获取异常时MID已生成并保留, 再获取一次
     */
    public static String getMId(Context context) {
        // The retry relies on IdentityManager having already produced and kept the MID before the
        // first call failed. A second failure is not caught and propagates to the caller.
        try {
            return IdentityManager.getMid();
        } catch (Throwable t) {
            LogUtils.e("DSP_UTILS", "<MID>通过IdentityManager获取MID异常, 再次获取.", t);
            return IdentityManager.getMid();
        }
    }

    /** 获取AppId(meta-data APP_ID) */
    public static String getAppId(Context context) {
        return SystemUtils.getAppID();
    }

    /** 获取渠道号(meta-data UMENG_CHANNEL的"_"前部分) */
    public static String getChannelId(Context context) {
        return SystemUtils.getChannelId();
    }

    /** 获取子渠道号(meta-data UMENG_CHANNEL的"_"后部分) */
    public static String getSubChannelId(Context context) {
        return SystemUtils.getSubChannelId();
    }

    public static String getIMEI(Context context) {
        return StringUtils.toString(SystemUtils.getDeviceIMEI());
    }

    public static String getIMSI(Context context) {
        return StringUtils.toString(SystemUtils.getDeviceIMSI());
    }

    public static String getMacAddress(Context context) {
        return SystemUtils.getDeviceMAC();
    }

    public static String getAndroidId(Context context) {
        return StringUtils.toString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** 获取设备ID: IMEI, 无IMEI时为AndroidId */
    public static String getDeviceId(Context context) {
        // When getIMEI returns an empty string or null, the Android ID is used instead.
        String imei = getIMEI(context);
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    /** 获取UserAgent: WebView的UA, 无法获取时(如非UI线程首次获取)用应用记录的UA */
    public static String getUserAgent(Context context) {
        // Any Throwable from the WebView lookup, not only a threading error, selects the UA
        // recorded by SplashScreenActivity.
        try {
            return DeviceUtils.getWebViewUserAgent(context);
        } catch (Throwable t) {
            return SplashScreenActivity.UA;
        }
    }

    /** 获取客户端IP(应用启动时获取的公网IP, 默认为本机IP) */
    public static String getIP() {
        return StringUtils.toString(SplashScreenActivity.IP);
    }

    /** 获取语言地区, 如: zh-CN */
    public static String getLanguageArea(Context context) {
        // Reads Configuration.locale rather than a locale list. A locale with no country yields a
        // trailing hyphen, e.g. "en-".
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * 获取网络类型
     *
     * @return 0: 无网络, 1: wifi, 2: 2G, 3: 3G, 4: 4G, 5: 其他
     */
    public static int getNetworkType(Context context) {
        // Checks run in order: no active network or an unconnected one gives 0, Wi-Fi gives 1, and
        // any other non-mobile transport gives 5. Only mobile networks reach the subtype switch.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        // Mobile subtypes map to generations, e.g. NETWORK_TYPE_HSPAP gives 3 and LTE gives 4. Any
        // subtype not listed, including newer ones, falls to 5.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 5;
        }
    }

    /** 获取网络类型名称: none, wifi, 2g, 3g, 4g, other */
    public static String getNetworkName(Context context) {
        // The code from getNetworkType indexes NETWORK_NAMES directly, e.g. 4 gives "4g". A new
        // code needs a matching entry at the same position in the array.
        return NETWORK_NAMES[getNetworkType(context)];
    }

    /** 获取SIM卡运营商代码(MCC+MNC), 如: 46000 */
    public static String getSimOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is the SIM's MCC followed by its MNC.
        return StringUtils.toString(manager.getSimOperator());
    }

    /**
     * 获取运营商类型
     *
     * @return 1: 中国移动, 2: 中国联通, 3: 中国电信, 0: 未知
     */
    public static int getProviderType(Context context) {
        // Matches the exact MCC+MNC string against fixed lists, e.g. "46001" gives 2. Any code not
        // listed gives 0.
        switch (getSimOperator(context)) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /** 获取SIM卡类型, 即运营商类型{@link #getProviderType}的字符串 */
    public static String getSimType(Context context) {
        // Returns the getProviderType code as text, e.g. "1".
        return String.valueOf(getProviderType(context));
    }

    /** 获取爱告请求的地理位置信息: {"lng": 经度, "lat": 纬度}, 无位置信息时为空对象 */
    public static JSONObject getAGGeo() {
        // The result is never null: without a location it is an empty object, so callers can embed
        // it unconditionally. Index 0 is longitude and index 1 is latitude, following
        // getLocation's order.
        JSONObject geoJsonObj = new JSONObject();
        Double[] location = getLocation(DspAdManager.getInstance().getContext());
        if (location != null) {
            try {
                geoJsonObj.put("lng", location[0]);
                geoJsonObj.put("lat", location[1]);
            } catch (Throwable t) {
                LogUtils.e("DSP_UTILS", "<DSP工具>构造地理位置信息异常.", t);
            }
        }
        return geoJsonObj;
    }

    /**
     * 获取最近一次的位置信息
     *
     * @return {经度, 纬度}, 无位置信息或无权限时为null
     */
    public static Double[] getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, in the order the manager lists them, and the first
            // non-null last-known fix wins. No new fix is requested, so the result can be old. A
            // missing location permission raises SecurityException, which the catch turns into
            // null.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new Double[] {location.getLongitude(), location.getLatitude()};
                }
            }
        } catch (Throwable t) {
            LogUtils.e("DSP_UTILS", "<DSP工具>获取位置信息异常.", t);
        }
        return null;
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getSystemBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getSystemVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getROMName() {
        return Build.PRODUCT;
    }

    public static String getROMVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getDeviceDisplay() {
        return Build.DISPLAY;
    }

    public static int getCPUNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** 获取CPU最大频率(KHz), 读取失败时为空串 */
    public static String getCPUFrequency() {
        // Only cpu0's maximum frequency is read from sysfs; the value is in kHz.
        return StringUtils.toString(readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
    }

    public static int[] getScreenSize(Context context) {
        return DeviceUtils.getScreenSize(context);
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isOrientationLandscape(Context context) {
        return DeviceUtils.isOrientationLandscape(context);
    }

    /** 是否为手机(有通话功能), 否则为平板等 */
    public static boolean isPhone(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone radio type counts as a phone; only PHONE_TYPE_NONE reports false.
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** 是否有静默安装权限 */
    public static boolean hasInstallPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED;
    }

    /** 是否为系统签名 */
    public static boolean hasSystemSign(Context context) {
        // Compares this package's signing certificates with those of the "android" platform
        // package. A match means the app is signed with the platform key.
        return context.getPackageManager().checkSignatures("android", context.getPackageName()) == PackageManager.SIGNATURE_MATCH;
    }

    /** 获取内部存储可用空间(字节) */
    public static long getAvailableDataSpace() {
        return SDCardUtils.getAvailableDataSpace();
    }

    /** 获取外部存储可用空间(字节) */
    public static long getAvailableExtSpace() {
        return SDCardUtils.getAvailableExtSpace();
    }

    /** 获取总内存(字节), 读取失败时为0 */
    public static long getTotalMem() {
        // 第一行格式: "MemTotal:        2048000 kB"
        String memTotal = readFirstLine("/proc/meminfo");
        // The token after the first run of whitespace is the kB count, so "MemTotal: 2048000 kB"
        // gives 2048000 * 1024 = 2097152000 bytes.
        return (memTotal == null) ? 0 : Long.parseLong(memTotal.split("\\s+")[1]) * 1024;
    }

    /** 获取可用内存(字节) */
    public static long getAvailableMem(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    // 读取文件的第一行, 失败时返回null
    private static String readFirstLine(String path) {
        // The reader is closed in finally whether reading succeeded or threw. A failure to close
        // is only printed and does not change the returned line.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (Throwable t) {
            LogUtils.e("DSP_UTILS", "<DSP工具>读取文件[" + path + "]异常.", t);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
    }
}
