/*
 * Static key-value helpers over one private SharedPreferences file, fetched afresh from the app
 * context on each call, so they work only once AppContext has set its context.
 */
package com.prisanex.ccas.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisanex.ccas.AppContext;

import java.util.Set;

/**
 * Cache Data Access Object
 * 简单的键值存储(SharedPreferences), 保存缓存列表、用户信息、定时器配置等
 */
public class CacheDAO
{
	/**
	 * Also the preferences file name; changing it would leave earlier saved values behind in the
	 * old file.
	 */
	public static final String TAG = "CacheDAO";

	private static SharedPreferences getPreferences()
	{
		return AppContext.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue)
	{
		// Reading a key with a different type getter than it was saved with throws
		// ClassCastException.
		return getPreferences().getString(key, defValue);
	}

	public static void saveString(String key, String value)
	{
		// apply makes the value visible to the next read at once and writes the file in the
		// background.
		getPreferences().edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue)
	{
		return getPreferences().getBoolean(key, defValue);
	}

	public static void saveBoolean(String key, boolean value)
	{
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static long getLong(String key, long defValue)
	{
		return getPreferences().getLong(key, defValue);
	}

	public static void saveLong(String key, long value)
	{
		getPreferences().edit().putLong(key, value).apply();
	}

	public static int getInt(String key, int defValue)
	{
		return getPreferences().getInt(key, defValue);
	}

	public static void saveInt(String key, int value)
	{
		getPreferences().edit().putInt(key, value).apply();
	}

	//返回的集合不可修改, 修改后需通过saveStringSet保存新集合
	public static Set<String> getStringSet(String key, Set<String> defValue)
	{
		return getPreferences().getStringSet(key, defValue);
	}

	public static void saveStringSet(String key, Set<String> value)
	{
		getPreferences().edit().putStringSet(key, value).apply();
	}

	public static void delete(String key)
	{
		// Removes the key whatever type its value has; a later get returns the default.
		getPreferences().edit().remove(key).apply();
	}
}
