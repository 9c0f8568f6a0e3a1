/*
 * Reads device, app and system facts for the rest of the app through one application context
 * captured when the class loads. Most getters cache their result in a static field and look it up
 * again only while the cached value still marks it as missing, so failures stored as an empty
 * string or a negative code are retried while other fallbacks stay cached. The two channel getters
 * share one parse that fills both channel fields at once. The remaining methods are uncached
 * queries of the package manager, activity manager, storage and display density.
 */
package com.prisanex.ccas.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.prisanex.ccas.AppContext;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class SystemUtils {
	public static final String TAG = "SystemUtils";

	/**
	 * Captured at class load, so AppContext must already hold a context the first time any method
	 * here runs.
	 */
	private static Context mContext = AppContext.getContext();
	
	/**
	 * -1 marks the version code as not yet read.
	 */
	private static int APP_VERSION_CODE = -1;
	private static String APP_VERSION_NAME;

	private static String DEVICE_IMEI;
	private static String DEVICE_IMSI;
	/**
	 * 0 means not yet looked up; getDeviceCellId stores -1 once it has tried.
	 */
	private static int DEVICE_CELL_ID;

	private static String MAC;

	private static String CHANNEL_ID;
	private static String SUB_CHANNEL_ID;

	/**
	 * 获取设备型号
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获取SDK版本
	 * 
	 * @return
	 */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取设备标识码
	 * 
	 * @return
	 */
	public static String getDeviceIMEI() {
		// A null or empty IMEI is looked up again on every call, so the empty string stored on
		// failure is retried next time.
		if (SystemUtils.DEVICE_IMEI == null || SystemUtils.DEVICE_IMEI.isEmpty()) {
			try {
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				SystemUtils.DEVICE_IMEI = tm.getDeviceId();
			} catch (Exception e) {
				LOG.error(TAG, "Get Device IMEI Failed", e);
				SystemUtils.DEVICE_IMEI = "";
			}
		}

		return SystemUtils.DEVICE_IMEI;
	}

	/**
	 * 获取运营商标识码
	 * 
	 * @return
	 */
	public static String getDeviceIMSI() {
		// Same retry rule as getDeviceIMEI: a null or empty result is queried again on the next
		// call.
		if (SystemUtils.DEVICE_IMSI == null || SystemUtils.DEVICE_IMSI.isEmpty()) {
			try {
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				SystemUtils.DEVICE_IMSI = tm.getSubscriberId();
			} catch (Exception e) {
				LOG.error(TAG, "Get Device IMSI Failed", e);
				SystemUtils.DEVICE_IMSI = "";
			}
		}

		return SystemUtils.DEVICE_IMSI;
	}

	/**
	 * 获取设备基站ID
	 * 
	 * @return
	 */
	public static int getDeviceCellId() {
		// Setting -1 before the permission check means a missing permission, an unknown cell
		// location type or a failure is cached as -1 and not retried; a real id of 0 is looked up
		// again on each call.
		if (SystemUtils.DEVICE_CELL_ID == 0) {
			SystemUtils.DEVICE_CELL_ID = -1;
			
			int ACCESS_FINE_LOCATION_PERMISSION =
					mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
			int ACCESS_COARSE_LOCATION_PERMISSION =
					mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			// Either location permission is enough to query the cell location.
			if (ACCESS_FINE_LOCATION_PERMISSION != PackageManager.PERMISSION_GRANTED
					&& ACCESS_COARSE_LOCATION_PERMISSION != PackageManager.PERMISSION_GRANTED) {
				return SystemUtils.DEVICE_CELL_ID;
			}

			try {
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				CellLocation cellLocation = tm.getCellLocation();
				if (cellLocation != null) {
					if (cellLocation instanceof GsmCellLocation) {
						GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
						SystemUtils.DEVICE_CELL_ID = gsmCellLocation.getCid();
					} else if (cellLocation instanceof CdmaCellLocation) {
						CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
						SystemUtils.DEVICE_CELL_ID = cdma.getBaseStationId();
					}
				}
			} catch (Exception e) {
				LOG.error(TAG, "Get Device Cell ID Failed!", e);
			}
		}

		return SystemUtils.DEVICE_CELL_ID;
	}

	/**
	 * 获取App版本名称
	 * 
	 * @return
	 */
	public static String getAppVersionName() {
		// The "Unknown" fallback is non-empty, so a lookup failure is cached for good, while a
		// null versionName is retried.
		if (SystemUtils.APP_VERSION_NAME == null || SystemUtils.APP_VERSION_NAME.isEmpty()) {
			try {
				PackageManager pm = mContext.getPackageManager();
				PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
				SystemUtils.APP_VERSION_NAME = info.versionName;
			} catch (NameNotFoundException e) {
				LOG.error(TAG, "Get App VersionName Failed", e);
				SystemUtils.APP_VERSION_NAME = "Unknown";
			}
		}

		return SystemUtils.APP_VERSION_NAME;
	}

	/**
	 * 获取App版本号
	 * 
	 * @return
	 */
	public static int getAppVersionCode() {
		// Storing -1 on failure keeps the value below 0, so the next call tries again.
		if (SystemUtils.APP_VERSION_CODE < 0) {
			try {
				PackageManager pm = mContext.getPackageManager();
				PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
				SystemUtils.APP_VERSION_CODE = info.versionCode;
			} catch (NameNotFoundException e) {
				LOG.error(TAG, "Get App VersionCode Failed", e);
				SystemUtils.APP_VERSION_CODE = -1;
			}
		}

		return SystemUtils.APP_VERSION_CODE;
	}

	/**
	 * 获取AndroidManifest.xml文件的meta数据
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getMetaString(String key, String defaultValue) {
		// Returns defaultValue when the package lookup fails, the manifest has no meta-data, or
		// the key is absent; other values come back through toString, so a numeric entry 5 returns
		// "5".
		try {
			ApplicationInfo appInfo = null;
			appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
			if (value != null) {
				defaultValue = value.toString();
			}
		} catch (NameNotFoundException e) {
		}
		return defaultValue;
	}

	/**
	 * Not cached, so the id is recomputed on each call. A usable ANDROID_ID or IMEI is hashed into
	 * a name-based UUID with hyphens removed, giving the same 32 hex characters for the same
	 * input, while the random fallback differs on every call.
	 */
	public static String getDeviceId() {
		String deviceId;
		try {
			String pseudoId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			// 该ANDROID_ID为多台设备共用的值，此时改用IMEI
			if (pseudoId != null && !"9774d56d682e549c".equals(pseudoId)) {
				deviceId = UUID.nameUUIDFromBytes(pseudoId.getBytes("UTF-8")).toString().replaceAll("-", "");
			} else {
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				pseudoId = tm.getDeviceId();
				if (pseudoId != null) {
					deviceId = UUID.nameUUIDFromBytes(pseudoId.getBytes("UTF-8")).toString().replaceAll("-", "");
				} else {
					deviceId = UUID.randomUUID().toString().replaceAll("-", "");
				}
			}
		} catch (UnsupportedEncodingException e) {
			deviceId = UUID.randomUUID().toString().replaceAll("-", "");
		}
		return deviceId;
	}

	/**
	 * 获取设备唯一标识符
	 * 
	 * @return
	 */
	public static String getDeviceMID() {
		return DeviceIDFactory.getMID(mContext);
	}

	/**
	 * 获取设备MAC地址
	 * 
	 * @return
	 */
	public static String getDeviceMAC() {
		// Cached only once a non-null address has been read; until then each call asks the Wi-Fi
		// service again and returns an empty string.
		if (MAC == null) {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				SystemUtils.MAC = info.getMacAddress();
			}
		}
		return MAC != null ? MAC : "";
	}

	/**
	 * 获取渠道名称
	 * 
	 * @return
	 */
	public static String getChannelId() {
		// Splits the channel meta entry on underscores: "abc_xyz" gives "abc" and "xyz", "abc"
		// gives "abc" and "Unknown", and "a_b_c" keeps only "a" and "b". Both fields are filled
		// together, so getSubChannelId then reads the cache as well.
		if (SystemUtils.CHANNEL_ID == null) {
			String channel = SystemUtils.getMetaString("UMENG_CHANNEL", "Unknown_Unknown");
			String[] channels = channel.split("_");
			SystemUtils.CHANNEL_ID = channels[0];
			SystemUtils.SUB_CHANNEL_ID = channels.length > 1 ? channels[1] : "Unknown";
		}
		return SystemUtils.CHANNEL_ID;
	}

	/**
	 * 获取子渠道名称
	 * 
	 * @return
	 */
	public static String getSubChannelId() {
		if (SystemUtils.SUB_CHANNEL_ID == null) {
			String channel = SystemUtils.getMetaString("UMENG_CHANNEL", "Unknown_Unknown");
			String[] channels = channel.split("_");
			SystemUtils.CHANNEL_ID = channels[0];
			SystemUtils.SUB_CHANNEL_ID = channels.length > 1 ? channels[1] : "Unknown";
		}
		return SystemUtils.SUB_CHANNEL_ID;
	}

	/**
	 * 获取AppID
	 * 
	 * @return
	 */
	public static String getAppID() {
		return SystemUtils.getMetaString("APP_ID", "");
	}

	/**
	 * 判断App是否是系统应用
	 * 
	 * @return
	 */
	public static boolean isSystemApp() {
		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), 0);
			// True both for an app on the system image and for an updated one, which carries
			// FLAG_UPDATED_SYSTEM_APP.
			return (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
					|| (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (NameNotFoundException e) {
			LOG.error(TAG, "Get Application Info Failed", e);
			return false;
		}
	}
	
	public static boolean checkPackageName(Context context,String packageName){
		// Linear scan of all installed packages for an exact name match.
		List<PackageInfo> packages =context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		for(PackageInfo packageInfo : packages) {
			if(packageInfo.packageName.equals(packageName))
			return true;
		}
		return false;
	}
	
	public static boolean checkActivityOnTheTop(String checkClassName) {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
		// Only the most recent task is fetched, and its top activity's full class name is compared
		// with checkClassName.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		String cn = runningTaskInfos.get(0).topActivity.getClassName();
		return checkClassName.equals(cn);
	}

	public static boolean isAppOnTheTop() {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		String runningPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
		String mPackageName = mContext.getPackageName();
		return mPackageName.equals(runningPackageName);
	}
	
	public static boolean isSDCardMount(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns 0 when external storage is not mounted.
	 */
	public static long getSDAvailableSize() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return getAvailableSize(Environment.getExternalStorageDirectory().toString());
		}
		return 0;
	}
	
	private static long getAvailableSize(String path) {
		StatFs fileStats = new StatFs(path);
		fileStats.restat(path);
		// Casting to long before multiplying avoids int overflow: 3,000,000 blocks of 4096 bytes
		// is 12,288,000,000 bytes, beyond the int range.
		return (long) fileStats.getAvailableBlocks() * fileStats.getBlockSize(); //注意与fileStats.getFreeBlocks()的区别
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncation rounds positive values to the nearest whole dp: 75 px at
	    // density 2.0 gives 37.5 + 0.5, which truncates to 38.
	    return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // 10 dp at density 1.5 gives 15.0 + 0.5, which truncates to 15.
	    return (int) (dpValue * scale + 0.5f);
	}
}
