/*
 * Decides whether a banner, screen or splash ad may be shown, using daily counts kept in
 * ShareprefereUtil. show checks the count for the requested kind against its cap, callers raise
 * that count with the matching add method after a display, and isOneDay, run by each check and by
 * addDayOpen, resets all three counts once 24 hours pass since the stored time. The first context
 * passed to getInstance serves all later storage calls.
 */
package com.lorsatix;

import android.content.Context;

/**
 * DSP展示管理类
 */
public class DspShowManager {
	public static DspShowManager dspShowManager;

	private static Context mContext;

	// 每天打开记录日志key
	private static final String APP_DAY_OPEN = "APP_DAY_OPEN";

	public static final String KEY_SHOW_SCREEN_BANNER = "KEY_SHOW_SCREEN_BANNER";
	public static final String PROP_KEY_SDK_INIT_VERSION = "PROP_KEY_SDK_INIT_VERSION";

	/**
	 * 展示次数记录key
	 */
	private static final String BANNER_COUNT = "BANNER_COUNT";
	private static final String SPLASH_COUNT = "SPLASH_COUNT";
	private static final String SCREEN_COUNT = "SCREEN_COUNT";

	/**
	 * 每天最大展示次数
	 */
	private static final int BANNER_MAX = 6;
	private static final int SPLASH_MAX = 3;
	private static final int SCREEN_MAX = 4;

	// 上次显示展示的时间
	private static final String SHOW_LAST_TIME = "SHOW_LAST_TIME";

	private String[] IDS = { "dsp_22450232", "dsp_qiji", "dsp_360",
			"dsp_sina", "dsp_tangnuo", "dsp_adview", "dsp_kdxf", "dsp_jicheng",
			"dsp_lingji", "dsp_bingru", "dsp_shenmi", "dsp_oupeng",
			"dsp_jugao", "dsp_iadmob" };

	// 横幅
	public static final int SHOW_BANNER = 10268;
	// 插屏
	public static final int SHOW_SCREEN = SHOW_BANNER + 1;
	public static final String TAG = "[展示控制]";

	private DspShowManager() {
	}

	public static DspShowManager getInstance(Context context) {
		if (dspShowManager == null) {
			// Only the first call stores its context; later calls return the same instance and
			// ignore the argument.
			mContext = context;
			dspShowManager = new DspShowManager();
		}
		return dspShowManager;
	}

	public boolean show(int type) {
		boolean showed = false;
		// Any other type, such as AD_TYPE_NATIVE, matches no case and returns false.
		switch (type) {
		case Constants.AD_TYPE_BANNER:
			showed = showBanner();
			break;
		case Constants.AD_TYPE_SCREEN:
			showed = showScreen();
			break;
		case Constants.AD_TYPE_WELCOME:
			showed = showSplash();
			break;
		}
		return showed;
	}

	private boolean showBanner() {
		boolean isShowBanner = false;
		// A show needs isOneDay to be false, so the call that detects a new day returns false and
		// the next call sees counts reset to 0. Example: counts 0 to 5 allow a banner, 6 blocks
		// it.
		if (!isOneDay()) {
			getOpenCont();

			int showCount = ShareprefereUtil.getInstance(mContext).getData(
					BANNER_COUNT, 0);
			if (showCount < BANNER_MAX) {
				isShowBanner = true;
			} else {
				Logger.e(TAG + "当前横幅展示数:" + showCount);
			}

		}
		return isShowBanner;
	}

	/**
	 * Counts only grow here. They return to 0 when a day has passed (isOneDay).
	 */
	public void addBannerCount() {
		int showCount = ShareprefereUtil.getInstance(mContext).getData(
				BANNER_COUNT, 0);
		showCount++;
		ShareprefereUtil.getInstance(mContext).saveData(BANNER_COUNT,
				showCount);
	}

	public void addSplashCount() {
		int showCount = ShareprefereUtil.getInstance(mContext).getData(
				SPLASH_COUNT, 0);
		showCount++;
		ShareprefereUtil.getInstance(mContext).saveData(SPLASH_COUNT,
				showCount);
	}

	public void addScreenCount() {
		int showCount = ShareprefereUtil.getInstance(mContext).getData(
				SCREEN_COUNT, 0);
		showCount++;
		ShareprefereUtil.getInstance(mContext).saveData(SCREEN_COUNT,
				showCount);
	}

	private boolean showScreen() {
		boolean isShowScreen = false;
		if (!isOneDay()) {
			getOpenCont();
			int showCount = ShareprefereUtil.getInstance(mContext).getData(
					SCREEN_COUNT, 0);
			if (showCount < SCREEN_MAX) {
				isShowScreen = true;
			} else {
				Logger.e(TAG + "当前插屏展示数:" + showCount);
			}
		}
		return isShowScreen;
	}

	private boolean showSplash() {
		boolean isShowSplash = false;
		if (!isOneDay()) {
			getOpenCont();
			int showCount = ShareprefereUtil.getInstance(mContext).getData(
					SPLASH_COUNT, 0);
			// Allows counts 0, 1 and 2; unlike the other checks this one logs the count either
			// way.
			if (3 > showCount) {
				isShowSplash = true;
			}

			Logger.e(TAG + "当前开屏展示数:" + showCount);

		}

		return isShowSplash;
	}

	public void addDayOpen() {
		if (isOneDay()) {
			Logger.e(TAG + "间隔一天 \n清除每天打开记录了数");

			// A new day starts the open count at 1, counting this open, and sets
			// KEY_SHOW_SCREEN_BANNER back to SHOW_BANNER.
			ShareprefereUtil.getInstance(mContext).saveData(APP_DAY_OPEN, 0 + 1);

			ShareprefereUtil.getInstance(mContext).saveData(
					KEY_SHOW_SCREEN_BANNER, SHOW_BANNER);

		} else {
			int count = ShareprefereUtil.getInstance(mContext).getData(
					APP_DAY_OPEN, 0);
			count++;
			ShareprefereUtil.getInstance(mContext).saveData(APP_DAY_OPEN,
					count);

			Logger.e(TAG
					+ "每天打开记录数  : "
					+ ShareprefereUtil.getInstance(mContext).getData(
							APP_DAY_OPEN, 0));
		}

	}

	private int getOpenCont() {
		return ShareprefereUtil.getInstance(mContext).getData(APP_DAY_OPEN, 0);
	}

	// 是否是间隔一天
	private boolean isOneDay() {
		long lasttime = ShareprefereUtil.getInstance(mContext).getData(
				SHOW_LAST_TIME, -1L);
		long internal = 0;
		// Time is measured from the stored timestamp, not by date: stored at 9:00, a check at 8:59
		// next morning still returns false. The first call stores now and returns false, and a
		// clock set backward gives a negative interval that resets nothing.
		if (lasttime != -1) {
			// 存在上次时间 比较
			internal = System.currentTimeMillis() - lasttime;
			long realDay = internal / (1000 * 60 * 60 * 24);
			Logger.e(TAG + "当前间隔 --> 间隔毫秒  " + internal + "   " + realDay
					+ "天");

		} else {
			// 不存在上次时间 记录第一次时间
			ShareprefereUtil.getInstance(mContext).saveData(SHOW_LAST_TIME,
					System.currentTimeMillis());
		}
		if (internal >= 24 * 60 * 60 * 1000) {
			// Saving the current time restarts the 24-hour window from this call.
			ShareprefereUtil.getInstance(mContext).saveData(SHOW_LAST_TIME,
					System.currentTimeMillis());
			// The counts restart with the day, whichever caller sees it first
			ShareprefereUtil.getInstance(mContext).saveData(SPLASH_COUNT, 0);
			ShareprefereUtil.getInstance(mContext).saveData(BANNER_COUNT, 0);
			ShareprefereUtil.getInstance(mContext).saveData(SCREEN_COUNT, 0);
			Logger.e(TAG + "[展示限制]  超过一天");
			return true;
		} else {
			Logger.e(TAG + "[展示限制] 还没超过一天");
			return false;
		}

	}

}
