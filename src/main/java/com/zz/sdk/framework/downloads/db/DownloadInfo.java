/*
 * Holds one row of the downloads table in memory and decides what happens to it.
 * checkCanUseNetwork compares the active network with the task's roaming and type rules.
 * isReadyToStart and nextAction read the status code, the control flag and the retry timing, and
 * startIfReady marks the task as running in the database and starts a DownloadThread. Traffic
 * counters (a per-day map and a total) feed isCanDownload and isInvalidTask as multiples of the
 * file size. updateFromDatabase copies a freshly read row into the cached object under that
 * object's lock.
 */
package com.zz.sdk.framework.downloads.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zz.sdk.framework.downloads.DownloadManager;
import com.zz.sdk.framework.downloads.DownloadThread;
import com.zz.sdk.framework.downloads.Downloads;
import com.zz.sdk.framework.downloads.Helpers;
import com.zz.sdk.framework.downloads.SystemFacade;
import com.zz.sdk.framework.net.connector.HttpConnector;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下载任务信息: 对应downloads表中的一条记录, 并判断任务能否启动、何时重试, 结束时发送下载完成广播.
 */
public class DownloadInfo
{
	/** 网络可用 */
	private static final int NETWORK_OK = 1;
	/** 无网络 */
	private static final int NETWORK_NO_CONNECTION = 2;
	/** 漫游中且任务不允许漫游 */
	private static final int NETWORK_CANNOT_USE_ROAMING = 5;
	/** 当前网络类型不在任务允许的类型中 */
	private static final int NETWORK_TYPE_DISALLOWED = 6;

	/** 单日流量上限: 文件大小的倍数 */
	private static final int MAX_SINGLE_DAY_CONSUM_MULTIPLE = 2;
	/** 总流量上限: 文件大小的倍数, 超过后任务失效 */
	private static final int MAX_TOTAL_CONSUM_MULTIPLE = 5;

	/** 首次重试等待时长(毫秒, 另加随机偏移), 之后每次失败翻倍 */
	private static final long RETRY_FIRST_DELAY = 30 * 1000L;
	/** 重试最长等待时长(毫秒) */
	private static final long RETRY_MAX_DELAY = 30 * 60 * 1000L;

	public long mDownId;
	public String mDownUrl;
	public String mAppId;
	public String mAppPkgName;
	public String mTitle;
	public String mDesc;
	public String mAppIconUrl;
	/** 1 显示通知, 2 不显示 */
	public int mNotificationVisibility;
	public String mMimeType;
	/** 允许的网络类型, 见{@link DownloadManager.Request#NETWORK_WIFI}等 */
	public int mAllowedNetworkTypes;
	public boolean mAllowRoaming;
	public boolean mIsIndependentNotice;
	public String mDownCachePath;
	public JSONObject mRequestHeaders;
	/** 文件总大小, -1为未知 */
	public long mTotalBytes = -1;
	public int mStatus;
	public long mCurrentBytes;
	public long mDownTotalTime;
	public long mRetryAfter;
	public int mDownFailedCount;
	public String mETag;
	/** 1 暂停 */
	public int mControl;
	/** 单日流量消耗: {"yyyyMMdd": 字节数} */
	public JSONObject mSingleDayConsumSize = new JSONObject();
	public long mTotalConsumSize;
	public long mLastModifiedTime;
	public long mInsertTime;

	/** 是否有下载线程正在处理该任务 */
	public volatile boolean mHasActiveThread;

	/**
	 * Must be set before checkCanUseNetwork or startIfReady is called, since both use it without a
	 * null check.
	 */
	public SystemFacade mSystemFacade;

	/** 重试时间随机偏移(0~1000), 避免多个任务同时重试 */
	private int mFuzz = Helpers.sRandom.nextInt(1001);

	/**
	 * 将任务状态码转换为下载管理器状态{@link DownloadManager#STATUS_PENDING}等(与系统DownloadManager取值一致)
	 */
	public static int translateStatus(int status)
	{
		// The 2xx check comes first, so every success code maps to STATUS_SUCCESSFUL; any unlisted
		// code, including 4xx and 5xx, falls through to STATUS_FAILED.
		if (Downloads.isStatusSuccess(status))
		{
			return DownloadManager.STATUS_SUCCESSFUL;
		}
		switch (status)
		{
			case 190:
				return DownloadManager.STATUS_PENDING;
			case 192:
				return DownloadManager.STATUS_RUNNING;
			case 193: // 被暂停
			case 194: // 等待重试
			case 195: // 等待网络
			case 196: // 等待WIFI
				return DownloadManager.STATUS_PAUSED;
			default:
				return DownloadManager.STATUS_FAILED;
		}
	}

	/**
	 * 检查当前网络能否用于该任务
	 *
	 * @return 1 可用, 2 无网络, 5 不允许漫游, 6 网络类型不允许
	 */
	public int checkCanUseNetwork()
	{
		// Checks run in order: no connection, then roaming, then network type, so the first
		// failing rule decides the result.
		int networkType = mSystemFacade.getActiveNetworkType();
		if (networkType == HttpConnector.NETWORKTYPE_NULL)
		{
			return NETWORK_NO_CONNECTION;
		}
		if (!mAllowRoaming && mSystemFacade.isNetworkRoaming())
		{
			return NETWORK_CANNOT_USE_ROAMING;
		}
		// Only WIFI maps to NETWORK_WIFI, and every other active type counts as mobile. Example: a
		// task that allows only NETWORK_WIFI, on a cellular connection, gets 6.
		int networkFlag = (networkType == HttpConnector.NETWORKTYPE_WIFI) ? DownloadManager.Request.NETWORK_WIFI
				: DownloadManager.Request.NETWORK_MOBILE;
		if ((mAllowedNetworkTypes & networkFlag) == 0)
		{
			return NETWORK_TYPE_DISALLOWED;
		}
		return NETWORK_OK;
	}

	/**
	 * 网络不可用原因的日志信息
	 */
	public String getLogMessageForNetworkError(int networkError)
	{
		switch (networkError)
		{
			case NETWORK_NO_CONNECTION:
				return "无可用网络";
			case NETWORK_CANNOT_USE_ROAMING:
				return "当前网络处于漫游, 任务不允许漫游下载";
			case NETWORK_TYPE_DISALLOWED:
				return "任务不允许使用当前网络类型下载";
			default:
				return "网络不可用, 未知原因[" + networkError + "]";
		}
	}

	/**
	 * 由于文件大小限制暂停下载(等待WIFI)
	 */
	public void notifyPauseDueToSize(boolean isWifiRequired)
	{
		// Only logs; the task's status is not changed here.
		LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载任务[" + mDownId + "]因文件大小暂停, 等待"
				+ (isWifiRequired ? "WIFI网络" : "用户确认") + "后继续下载.");
	}

	/**
	 * 获取请求头
	 */
	public Map<String, String> getReqHeaderMap()
	{
		Map<String, String> headerMap = new HashMap<String, String>();
		if (mRequestHeaders != null)
		{
			Iterator<String> keys = mRequestHeaders.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				// optString turns numbers and booleans into their string form. A null
				// mRequestHeaders gives an empty map, never null.
				headerMap.put(key, mRequestHeaders.optString(key));
			}
		}
		return headerMap;
	}

	/**
	 * 累加当日消耗流量(只保留当日记录)
	 */
	public void increaseSizeOfSingleDay(long size)
	{
		String today = DateUtils.getCurrentDate("yyyyMMdd");
		// A new object holding only today's key replaces the old one, so earlier days drop out and
		// a new day starts from 0. Example: 3,000 stored under yesterday plus 500 today gives
		// {today: 500}.
		JSONObject consumSize = new JSONObject();
		try
		{
			consumSize.put(today, getSizeOfSingleDay(today) + size);
		} catch (Throwable throwable) {
			LogUtils.printStackTrace(throwable);
		}
		mSingleDayConsumSize = consumSize;
	}

	private long getSizeOfSingleDay(String today)
	{
		return mSingleDayConsumSize.optLong(today, 0);
	}

	/**
	 * 当日是否还可以下载: 当日消耗流量未超过文件大小的{@value #MAX_SINGLE_DAY_CONSUM_MULTIPLE}倍(大小未知时不限制)
	 */
	public boolean isCanDownload()
	{
		// Example: a total size of 10 MB allows just under 20 MB per day; with an unknown size (0
		// or -1) there is no limit.
		return mTotalBytes <= 0 || getSizeOfSingleDay(DateUtils.getCurrentDate("yyyyMMdd"))
				< mTotalBytes * MAX_SINGLE_DAY_CONSUM_MULTIPLE;
	}

	/**
	 * 是否为无效任务: 无下载链接, 或总消耗流量达到文件大小的{@value #MAX_TOTAL_CONSUM_MULTIPLE}倍
	 */
	public boolean isInvalidTask()
	{
		// Example: a 10 MB file becomes invalid once 50 MB have been consumed; an unknown size
		// never triggers the traffic rule.
		return TextUtils.isEmpty(mDownUrl)
				|| (mTotalBytes > 0 && mTotalConsumSize >= mTotalBytes * MAX_TOTAL_CONSUM_MULTIPLE);
	}

	/**
	 * 距下次需要处理该任务的时长
	 *
	 * @return -1 已结束无需处理, 0 立即处理, 其他为等待重试的毫秒数
	 */
	public long nextAction(long now)
	{
		// Example: status 194, last modified at 90,000, Retry-After of 20,000 and now at 100,000
		// gives 10,000 ms to wait. Any unfinished status other than 194 gives 0.
		if (Downloads.isStatusCompleted(mStatus))
		{
			return -1;
		}
		if (mStatus != 194)
		{
			return 0;
		}
		long when = restartTime(now);
		return when <= now ? 0 : when - now;
	}

	/**
	 * 重试时间: 服务端指定了Retry-After时以其为准, 否则按失败次数指数退避
	 */
	private long restartTime(long now)
	{
		// With no failures yet, the retry is due now.
		if (mDownFailedCount == 0)
		{
			return now;
		}
		if (mRetryAfter > 0)
		{
			// mRetryAfter is an offset from the last modification, not an absolute time.
			return mLastModifiedTime + mRetryAfter;
		}
		// The fuzz scales the 30 s base by a factor from 1 to 2, and the shift stops at 6.
		// Example: fuzz 500 and 3 failures give 45,000 << 2 = 180,000 ms. The 30-minute cap
		// applies from 7 failures on, and at 6 failures when the fuzz is above 875.
		long delay = (RETRY_FIRST_DELAY * (1000 + mFuzz) / 1000) << Math.min(mDownFailedCount - 1, 6);
		return mLastModifiedTime + Math.min(delay, RETRY_MAX_DELAY);
	}

	private boolean isReadyToStart(long now, boolean isNetworkChange)
	{
		// An active thread or the pause flag (1) blocks any start, whatever the status.
		if (mHasActiveThread || mControl == 1)
		{
			return false;
		}
		switch (mStatus)
		{
			// Status 0, pending (190) and running (192) start at once, so a 192 task without an
			// active thread is restarted.
			case 0:
			case 190:
			case 192:
				return true;
			case 194:
				// 网络切换后等待重试的任务立即重试
				return isNetworkChange || restartTime(now) <= now;
			case 195:
			case 196:
				// Tasks waiting for a network resume only once the network check passes.
				return checkCanUseNetwork() == NETWORK_OK;
			default:
				// Finished codes and paused (193) never start here.
				return false;
		}
	}

	/**
	 * 任务可以开始时, 置为下载中(192)并启动下载线程
	 */
	public void startIfReady(Context context, long now, boolean isNetworkChange)
	{
		if (!isReadyToStart(now, isNetworkChange))
		{
			return;
		}
		// The database write is skipped when the status is already 192.
		if (mStatus != 192)
		{
			mStatus = 192;
			ContentValues values = new ContentValues();
			values.put(DownloadTable.COLUMN_STATUS, mStatus);
			DownloadTable.updateDownloadTask(context, values, " _id = ?", new String[] { String.valueOf(mDownId) });
		}
		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>启动下载线程, 下载ID[" + mDownId + "], 下载链接[" + mDownUrl + "].");
		// Set before the thread starts, so a later call sees it in isReadyToStart and does not
		// start a second thread.
		mHasActiveThread = true;
		mSystemFacade.startThread(new DownloadThread(context, mSystemFacade, this));
	}

	/**
	 * 用本对象(从数据库新读取)的数据更新缓存中的任务对象
	 *
	 * @param info 缓存中的任务对象
	 */
	public void updateFromDatabase(DownloadInfo info)
	{
		// mDownId, mHasActiveThread, mSystemFacade and mFuzz are not copied, so the cached object
		// keeps its identity, its thread flag and its retry offset.
		synchronized (info)
		{
			info.mDownUrl = mDownUrl;
			info.mAppId = mAppId;
			info.mAppPkgName = mAppPkgName;
			info.mTitle = mTitle;
			info.mDesc = mDesc;
			info.mAppIconUrl = mAppIconUrl;
			info.mNotificationVisibility = mNotificationVisibility;
			info.mMimeType = mMimeType;
			info.mAllowedNetworkTypes = mAllowedNetworkTypes;
			info.mAllowRoaming = mAllowRoaming;
			info.mIsIndependentNotice = mIsIndependentNotice;
			info.mDownCachePath = mDownCachePath;
			// The JSON objects are shared by reference, not copied.
			info.mRequestHeaders = mRequestHeaders;
			info.mTotalBytes = mTotalBytes;
			info.mStatus = mStatus;
			info.mCurrentBytes = mCurrentBytes;
			info.mDownTotalTime = mDownTotalTime;
			info.mRetryAfter = mRetryAfter;
			info.mDownFailedCount = mDownFailedCount;
			info.mETag = mETag;
			info.mControl = mControl;
			info.mSingleDayConsumSize = mSingleDayConsumSize;
			info.mTotalConsumSize = mTotalConsumSize;
			info.mLastModifiedTime = mLastModifiedTime;
			info.mInsertTime = mInsertTime;
		}
	}

	/**
	 * 下载结束时发送下载完成广播(与系统下载相同的Action和下载ID, 并以extra_app_download_flag标识为自带下载)
	 */
	public void sendIntentIfRequested(Context context, boolean isSuccess)
	{
		// The broadcast content is the same for both outcomes; isSuccess only affects the log
		// line.
		Intent intent = new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// setPackage confines delivery to this app's package.
		intent.setPackage(context.getPackageName());
		intent.putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, mDownId);
		intent.putExtra("extra_app_download_flag", true);
		context.sendBroadcast(intent);

		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>发送下载完成广播, 下载ID[" + mDownId + "], 是否成功[" + isSuccess + "].");
	}
}
