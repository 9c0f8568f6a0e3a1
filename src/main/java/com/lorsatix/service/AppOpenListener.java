/*
 * Watches packages installed from ads until each first comes to the foreground: addToList starts a
 * self-rescheduling poll, each run reads the usage events since the last run, reports matches to
 * the SDK and stops rescheduling once the list is empty. Both methods lock the instance, so the
 * list and the query window never change concurrently.
 */
package com.lorsatix.service;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告应用打开监听: 记下广告安装的应用包名, 在后台线程定时查询系统使用情况事件(UsageStatsManager,
 * 需用户授予"使用情况访问权限"), 发现其中应用被切到前台时上报打开(DspAdApi.onOpen)并移出列表.
 * 列表为空时停止查询.
 */
public class AppOpenListener implements Runnable {

	/** 查询间隔: 10秒 */
	private static final long QUERY_INTERVAL = 10 * 1000;

	private static AppOpenListener sInstance;

	private final UsageStatsManager mUsageStatsManager;

	/** 等待打开的应用包名 */
	private final List<String> mPackageList = new ArrayList<String>();

	/** 上次查询到的时间点, 下次从此处继续查询 */
	private long mLastQueryTime;

	private AppOpenListener(Context context) {
		mUsageStatsManager = (UsageStatsManager) context.getApplicationContext()
				.getSystemService(Context.USAGE_STATS_SERVICE);
	}

	public static synchronized AppOpenListener getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppOpenListener(context);
		}
		return sInstance;
	}

	/**
	 * 加入等待打开的应用, 列表由空变为非空时开始查询
	 */
	public synchronized void addToList(String pkg) {
		if (TextUtils.isEmpty(pkg) || mPackageList.contains(pkg)) {
			return;
		}
		mPackageList.add(pkg);
		// Only the move from empty to one entry starts polling; otherwise a chain is already
		// running and a second one would query in parallel.
		if (mPackageList.size() == 1) {
			// Starting the window now means foreground events from before the package was added
			// never count.
			mLastQueryTime = System.currentTimeMillis();
			ThreadExecutorProxy.runOnAsyncThread(this, QUERY_INTERVAL);
		}
	}

	@Override
	public void run() {
		List<String> openedList = new ArrayList<String>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			UsageEvents events = mUsageStatsManager.queryEvents(mLastQueryTime, now);
			mLastQueryTime = now;
			UsageEvents.Event event = new UsageEvents.Event();
			while (events.hasNextEvent()) {
				events.getNextEvent(event);
				if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
						&& mPackageList.remove(event.getPackageName())) {
					openedList.add(event.getPackageName());
				}
			}
			if (!mPackageList.isEmpty()) {
				ThreadExecutorProxy.runOnAsyncThread(this, QUERY_INTERVAL);
			}
		}
		for (String pkg : openedList) {
			DspAdApi.onOpen(pkg);
		}
	}
}
