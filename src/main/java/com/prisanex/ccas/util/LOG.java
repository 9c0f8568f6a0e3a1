/*
 * Sends messages to the Android log and, for warnings, errors and crashes, also appends them as
 * CSV rows to one file per level and day under the app's folder on external storage. Debug output
 * is switched by a config flag and tagged with the caller's source file and line.
 */
package com.prisanex.ccas.util;

import android.os.Environment;
import android.util.Log;

import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class LOG {
	public static final String TAG = LOG.class.getSimpleName();
	private static final boolean enable = Config.LOG_ENABLE;

	public static void debug(String tag, String msg) {
		if (enable) {
			// Frame 1 is the method that called debug, so the message ends in its file and line,
			// for example "(Foo.java:42)".
			StackTraceElement e = new Exception().getStackTrace()[1];
			Log.d(tag, String.format("%s (%s:%s)", msg, e.getFileName(),
					e.getLineNumber()));
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
		saveLog("warn", tag, msg, t);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
		saveLog("error", tag, msg, t);
	}

	public static void crash(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
		saveLog("crash", tag, msg, t);
	}

	/**
	 * Resolved when the class is first loaded, so the application context must be available before
	 * any LOG method is used.
	 */
	private static File folder =
			new File(Environment.getExternalStorageDirectory(), AppContext.getContext().getPackageName() + "/Log");

	private static void saveLog(String prefix, String tag, String msg,
			Throwable t) {
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		String date =
				String.format("%02d：%02d：%02d",
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND));

		// Named prefix.year-month-day.csv, with a 1-based month and no zero padding.
		File file =
				new File(
						folder,
						String.format(
								"%s.%d-%d-%d.%s",
								prefix,
								calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.DAY_OF_MONTH),
								"csv"));

		// On the first write of a new day, every older file of the same level is deleted, so each
		// level keeps only today's file, which then starts with a header row.
		if (!file.exists()) {
			File[] fileList = folder.listFiles();
			for (File mFile : fileList) {
				if (mFile.getName().startsWith(prefix)) {
					if (!mFile.delete()) {
						mFile.deleteOnExit();
					}
				}
			}

			builder.append("\"Time\",\"Tag\",\"Msg\",\"Exception\",\"Detail\"\r\n");
		}

		// t must be non-null, since its class name and trace are written.
		builder.append(String.format("\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\r\n", date,
				tag, msg, t.getClass().getName(), getThrowableInfo(t)));

		try {
			OutputStreamWriter writer =
					new OutputStreamWriter(new FileOutputStream(file, true),
							"GB2312");
			try {
				writer.write(builder.toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Save Log Failed: " + e.getMessage());
		}
	}

	/**
	 * Doubling each quote keeps the trace inside one quoted CSV field: a " becomes "".
	 */
	private static String getThrowableInfo(Throwable t) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		t.printStackTrace(printWriter);
		for (Throwable cause = t.getCause(); cause != null; cause = cause
				.getCause()) {
			cause.printStackTrace(printWriter);
		}

		return stringWriter.toString().replaceAll("\"", "\"\"");
	}
}
