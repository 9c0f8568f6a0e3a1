/*
 * Wraps android.util.Log so that every message and stack trace is printed only while the shared
 * static flag sIS_SHOW_LOG is true. It also defines the tag strings other modules pass in. The
 * flag starts from Logger.DEBUG and can be switched at runtime through setEnableLog, which affects
 * every later call.
 */
package com.zz.sdk.framework.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lorsatix.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

	/**
	 * Public and mutable, so any code may also assign it directly; nothing is printed while it is
	 * false.
	 */
	public static boolean sIS_SHOW_LOG = Logger.DEBUG;

	public static void setEnableLog(boolean isEnabled) {
		sIS_SHOW_LOG = isEnabled;
	}

	// LogCat
	public static void d(String Tag, String s) {

		if (sIS_SHOW_LOG) {
			Log.d(Tag, s);
		}
	}

	public static void i(String Tag, String s) {

		if (sIS_SHOW_LOG) {
			Log.i(Tag, s);
		}
	}

	public static void w(String Tag, String s) {

		if (sIS_SHOW_LOG) {
			Log.w(Tag, s);
		}
	}

	public static void w(String Tag, Throwable s) {

		if (sIS_SHOW_LOG) {
			Log.w(Tag, s);
		}
	}

	public static void e(String Tag, String s) {

		if (sIS_SHOW_LOG) {
			Log.e(Tag, s);
		}
	}

	public static void e(String Tag, String s, Throwable e) {

		if (sIS_SHOW_LOG) {
			Log.e(Tag, s, e);
		}
	}

	public static void v(String Tag, String s) {

		if (sIS_SHOW_LOG) {
			Log.v(Tag, s);
		}
	}

	public static void v(String Tag, String s, Throwable e) {

		if (sIS_SHOW_LOG) {
			Log.v(Tag, s, e);
		}
	}

	public static final String LOG_TAG = "";

	// DSP广告SDK中Tag标记;
	public static final String LOG_TAG_UTILS = "DSP_UTILS"; // 工具日志

	public static final String LOG_TAG_INTERSTITIAL = "DSP_INTERSTITIAL"; // 插屏广告日志，做相关处理
	
	public static final String LOG_TAG_BANNER = "DSP_BANNER"; // Banner广告日志，做相关处理

	public static final String LOG_TAG_TIMER_TASK = "DSP_TIMER_TASK"; // 定时任务日志，做相关处理

	public static final String LOG_TAG_DB = ""; // 数据库方面
	
	public static final String LOG_TAG_STATISTICS = "DSP_STATISTICS";// 统计模块log
	
	public static final String LOG_TAG_TRACK_LOG = "DSP_TRACK_LOG";// 运行日志模块log

	public static final String LOG_TAG_SIMULATION = "DSP_SIMULATION";// 模拟触发相关;

	public static final String LOG_TAG_DSP_CONFIG = "DSP_CONFIG";// 策略配置日志;

	public static final String LOG_TAG_UPLOAD = "DSP_UPLOAD";// 上报;

	public static final String LOG_TAG_DOWNLOAD = "DSP_DOWNLOAD"; // 下载
	
	public static final String LOG_TAG_HTTP = ""; // Http请求

	/**
	 * 封装ErrorLog抓取逻辑
	 * 
	 * @param messageStr
	 *            日志内容
	 */
	public static void u(String logTag, String messageStr) {
		u(logTag, messageStr, null);
	}

	/**
	 * 封装ErrorLog抓取逻辑
	 * 
	 * @param messageStr
	 *            日志内容
	 */
	public static void u(String logTag, String messageStr, Throwable ex) {

		// Both branches log at error level under LOG_TAG; the logTag argument does not select the
		// tag. With an empty message, the exception's rendered stack trace becomes the message
		// text.
		if (sIS_SHOW_LOG) {

			// 有日志内容时带异常输出，否则输出异常堆栈
			if (!TextUtils.isEmpty(messageStr)) {

				Log.e(LOG_TAG, messageStr, ex);
			} else {
				Log.e(LOG_TAG, getStackTraceString(ex));
			}
		}

	}

	private static String getStackTraceString(Throwable tr) {

		// Returns an empty string for null, or when rendering the trace fails. In the failure case
		// the trace is sent to standard error instead, if logging is on.
		if (tr == null) {
			return "";
		}

		String result = "";
		StringWriter sw = null;
		PrintWriter pw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			pw.flush();
			result = sw.toString();
		} catch (Throwable e) {
			printStackTrace(tr);
		} finally {
			// The writers are closed in finally so they are released even when printing fails; the
			// captured text in result is unaffected.
			if (pw != null) {
				pw.close();
			}

			if (sw != null) {
				try {
					sw.close();
				} catch (Exception e) {
					printStackTrace(e);
				}
			}
		}

		return result;
	}

	/**
	 * 只在debug模式下打印异常堆栈
	 * 
	 * @param exception 所捕获到的异常
	 */
	public static void printStackTrace(Throwable exception) {
		// Output goes to standard error through Throwable.printStackTrace, not to Log, and only
		// while logging is enabled.
		if (sIS_SHOW_LOG) {
			if (exception != null) {
				exception.printStackTrace();
			}
		}
	}

}
