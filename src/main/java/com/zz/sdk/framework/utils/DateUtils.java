package com.zz.sdk.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 */
public class DateUtils {

    /**
     * 距上次时间是否已超过指定间隔
     *
     * @param lastTime     上次时间(毫秒)
     * @param intervalTime 间隔时长(毫秒)
     * @return
     */
    public static boolean isTimeOut(long lastTime, long intervalTime) {
        // A lastTime in the future gives a negative gap, so this stays false until that time is
        // reached.
        return System.currentTimeMillis() - lastTime >= intervalTime;
    }

    /**
     * 按指定格式获取当前日期, 例如"yyyyMMdd"
     *
     * @param format
     * @return
     */
    public static String getCurrentDate(String format) {
        return timeToData(System.currentTimeMillis(), format);
    }

    /**
     * 按指定格式格式化时间
     *
     * @param time   时间(毫秒)
     * @param format 例如"yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String timeToData(long time, String format) {
        // A new formatter is made per call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }
}
