/*
 * Process-wide singleton over one SharedPreferences file, offering int and long reads and writes;
 * the file is opened once, and every later getInstance returns that same instance.
 */
package com.lorsatix;

import android.content.Context;
import android.content.SharedPreferences;

import com.zz.sdk.core.common.preferences.PreferencesManager;

/**
 * SharedPreferences读写工具. 与SDK的PreferencesManager共用同一文件, 但用调用方传入的Context打开,
 * 因此在SDK初始化前也可读写.
 */
public class ShareprefereUtil {

	private static ShareprefereUtil shareprefereUtil;

	private SharedPreferences mSharedPreferences;

	private ShareprefereUtil(Context context) {
		// The application context is taken so the static instance does not keep the caller's
		// Activity alive.
		mSharedPreferences = context.getApplicationContext().getSharedPreferences(
				PreferencesManager.PREF_SAVE_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context is used; later calls ignore theirs.
	 */
	public static synchronized ShareprefereUtil getInstance(Context context) {
		if (shareprefereUtil == null) {
			shareprefereUtil = new ShareprefereUtil(context);
		}
		return shareprefereUtil;
	}

	public int getData(String key, int defValue) {
		return mSharedPreferences.getInt(key, defValue);
	}

	public long getData(String key, long defValue) {
		return mSharedPreferences.getLong(key, defValue);
	}

	public void saveData(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).apply();
	}

	public void saveData(String key, long value) {
		mSharedPreferences.edit().putLong(key, value).apply();
	}
}
