/*
 * Wraps one private SharedPreferences file, "zz_dsp", behind a singleton, together with the key
 * names used for stored timestamps and counters. getInstance tries to bind the file on every call
 * until DspAdManager supplies a Context. Until then every getter returns the caller's default and
 * every setter returns false. The same happens for a null or empty key. Writes use commit, so they
 * reach disk before returning, on the calling thread.
 */
package com.zz.sdk.core.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;

/**
 * SharedPreferences存取管理
 */
public class PreferencesManager {

    /**
     * 保存文件名
     */
    public static final String PREF_SAVE_FILE_NAME = "zz_dsp";

    // -----------------------------
    // 保存键名
    // -----------------------------
    /**
     * 上次处理安装事件时间
     */
    public static final String PREF_KEY_LAST_HANDLE_INSTALL_TIME = "last_load_handle_install_time";
    /**
     * 上次更新DSP配置信息时间
     */
    public static final String PREF_KEY_LAST_LOAD_DSP_CONFIG_TIME = "last_load_dsp_config_time";
    /**
     * 上次ClickInfo向服务器刷新时间
     */
    public static final String PREF_KEY_LAST_UPLOAD_TRACK_TIME = "last_upload_track_time";
    /**
     * 模拟点击Url上一次展示时间
     */
    public static final String PREF_KEY_LAST_SIMULATION_TIME = "last_simulation_time";
    /**
     * 模拟点击展示次数
     */
    public static final String PREF_KEY_SIM_SHOW_TIME = "sim_show_time";
    /**
     * 运行中的日志文件上次上传时间
     */
    public static final String PREF_KEY_LAST_UPLOAD_LOG_TIME = "last_upload_log_time";
    /**
     * DSP最新监控信息上次上传时间
     */
    public static final String PREF_KEY_LAST_UPLOAD_AD_INFO_TIME = "last_upload_ad_info_time";
    /**
     * 运行信息统计上次运行时间
     */
    public static final String PREF_KEY_LAST_UPLOAD_STATISTICS_TIME = "last_upload_statistics_time";

    /**
     * Declared volatile so the double-checked creation in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile PreferencesManager sInstance;

    private SharedPreferences mSharedPreferences;

    private PreferencesManager() {
    }

    public static PreferencesManager getInstance() {
        if (null == sInstance) {
            synchronized (PreferencesManager.class) {
                if (null == sInstance) {
                    sInstance = new PreferencesManager();
                }
            }
        }
        // Rebinding on every call lets an instance first created without a Context start working
        // once a Context exists. After binding, init does nothing.
        if (null != sInstance) {
            sInstance.init();
        }

        return sInstance;
    }

    private void init() {
        // The file is opened once and then reused, so a later Context change has no effect.
        if (mSharedPreferences == null) {
            Context context = DspAdManager.getInstance().getContext();
            if (context != null) {
                mSharedPreferences = context.getSharedPreferences(PREF_SAVE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * 写入整型数据
     *
     * @param key   key值
     * @param value 数据
     * @return 写入数据是否成功
     */
    public boolean putIntValue(String key, int value) {
        boolean isOk = false;
        if (mSharedPreferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(key, value);
            // commit writes synchronously and reports success. Putting these calls on the main
            // thread stalls it for the duration of the disk write.
            isOk = editor.commit();
        }

        return isOk;
    }

    /**
     * 读取整型数据
     *
     * @param key        key值
     * @param defaultVal 默认值
     * @return 读取的数据
     */
    public int getIntValue(String key, int defaultVal) {
        int value = defaultVal;
        if (mSharedPreferences != null && !TextUtils.isEmpty(key)) {
            value = mSharedPreferences.getInt(key, defaultVal);
        }

        return value;
    }

    /**
     * 写入长整型数据
     *
     * @param key   key值
     * @param value 数据
     * @return 写入数据是否成功
     */
    public boolean putLongValue(String key, long value) {
        boolean isOk = false;
        if (mSharedPreferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong(key, value);
            isOk = editor.commit();
        }

        return isOk;
    }

    /**
     * 读取长整型数据
     *
     * @param key        key值
     * @param defaultVal 默认值
     * @return 读取的数据
     */
    public Long getLongValue(String key, long defaultVal) {
        // The result is boxed, but it is never null here, since both paths hold a long.
        Long value = defaultVal;
        if (mSharedPreferences != null && !TextUtils.isEmpty(key)) {
            value = mSharedPreferences.getLong(key, defaultVal);
        }

        return value;
    }

    /**
     * 写入布尔数据
     *
     * @param key   key值
     * @param value 数据
     * @return 写入数据是否成功
     */
    public boolean putBooleanValue(String key, boolean value) {
        boolean isOk = false;
        if (mSharedPreferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, value);
            isOk = editor.commit();
        }

        return isOk;
    }

    /**
     * 读取布尔数据
     *
     * @param key        key值
     * @param defaultVal 默认值
     * @return 读取的数据
     */
    public Boolean getBooleanValue(String key, boolean defaultVal) {
        Boolean value = defaultVal;
        if (mSharedPreferences != null && !TextUtils.isEmpty(key)) {
            value = mSharedPreferences.getBoolean(key, defaultVal);
        }

        return value;
    }

    /**
     * 写入字符串数据
     *
     * @param key   key值
     * @param value 数据
     * @return 写入数据是否成功
     */
    public boolean putStringValue(String key, String value) {
        boolean isOk = false;
        if (mSharedPreferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // A null value is allowed through. For SharedPreferences, putString with null removes
            // the key instead of storing anything.
            editor.putString(key, value);
            isOk = editor.commit();
        }

        return isOk;
    }

    /**
     * 读取字符串数据
     *
     * @param key        key值
     * @param defaultVal 默认值
     * @return 读取的数据
     */
    public String getStringValue(String key, String defaultVal) {
        String value = defaultVal;
        if (mSharedPreferences != null && !TextUtils.isEmpty(key)) {
            value = mSharedPreferences.getString(key, defaultVal);
        }

        return value;
    }
}
