/*
 * Turns a timestamp into a short label relative to the current time, with fixed texts for the last
 * few minutes and resource-defined date patterns for anything older.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;

import com.prisanex.ccas.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RelativeDateFormat {

	private Context context;
	
	public RelativeDateFormat(Context context) {
		this.context = context;
	}

	public String format(long time) {
		long now = System.currentTimeMillis();
		// Starts with the default pattern; each calendar branch replaces it with a pattern read
		// from resources.
		SimpleDateFormat format = new SimpleDateFormat();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		
		String result = "";
		// A difference under 5 s gives the just-now text, and so does any future time, since the
		// difference is then negative. Under 30 s gives seconds, under a minute a half-minute
		// text, and under 5 min whole minutes. Example: 150000 ms gives 2.
		if (now - time < 5000) {
			result = context.getString(R.string.time_format_just_now);
		} else if (now - time < 30000) {
			result = context.getString(R.string.time_format_second, (now - time) / 1000);
		} else if (now - time < 60000) {
			result = context.getString(R.string.time_format_half_min);
		} else if (now - time < 300000) {
			result = context.getString(R.string.time_format_min, (((now - time) / 1000) / 60));
		} else if (today.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
			format.applyPattern(context.getString(R.string.time_format_year));
			result = format.format(calendar.getTime());
		} else if (today.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
			format.applyPattern(context.getString(R.string.time_format_month));
			result = format.format(calendar.getTime());
		} else if (today.get(Calendar.DATE) - calendar.get(Calendar.DATE) > 1) {
			format.applyPattern(context.getString(R.string.time_format_month));
			result = format.format(calendar.getTime());
		} else if (today.get(Calendar.DATE) - calendar.get(Calendar.DATE) == 1) {
			format.applyPattern(context.getString(R.string.time_format_yesterday));
			result = format.format(calendar.getTime());
		} else if (calendar.get(Calendar.HOUR_OF_DAY) >= 0 && calendar.get(Calendar.HOUR_OF_DAY) < 6) {
			format.applyPattern(context.getString(R.string.time_format_before_am));
			result = format.format(calendar.getTime());
		} else if (calendar.get(Calendar.HOUR_OF_DAY) >= 6 && calendar.get(Calendar.HOUR_OF_DAY) < 12) {
			format.applyPattern(context.getString(R.string.time_format_am));
			result = format.format(calendar.getTime());
		} else if (calendar.get(Calendar.HOUR_OF_DAY) >= 12 && calendar.get(Calendar.HOUR_OF_DAY) < 18) {
			format.applyPattern(context.getString(R.string.time_format_pm));
			result = format.format(calendar.getTime());
		} else {
			format.applyPattern(context.getString(R.string.time_format_after_pm));
			result = format.format(calendar.getTime());
		}
		
		return result;
	}
	
}
