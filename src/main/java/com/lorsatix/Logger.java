/*
 * Writes error-level log lines under one tag, only while DEBUG is true.
 */
package com.lorsatix;

import android.util.Log;

/**
 * 日志输出类
 * 
 */
public class Logger {

	public static boolean DEBUG=false;

	public static void e(String msg) {
		if (DEBUG) {
			Log.e("ABS_SLOG", msg);
		}
	}

}
