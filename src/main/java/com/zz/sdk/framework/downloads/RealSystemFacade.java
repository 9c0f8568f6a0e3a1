/*
 * Implements SystemFacade with the real clock, HttpConnector's network type, ConnectivityManager's
 * roaming state, the NotificationManager and Thread.start. On success, the completion notification
 * it posts links to a DOWNLOAD_OPEN broadcast that DownloadReceiver handles.
 */
package com.zz.sdk.framework.downloads;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import com.zz.sdk.framework.downloads.db.DownloadInfo;
import com.zz.sdk.framework.net.connector.HttpConnector;

/**
 * {@link SystemFacade}的系统实现
 */
public class RealSystemFacade implements SystemFacade
{
	private Context mContext;

	private NotificationManager mNotificationManager;

	public RealSystemFacade(Context context)
	{
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	@Override
	public int getActiveNetworkType()
	{
		return HttpConnector.getNetWorkType(mContext);
	}

	@Override
	public boolean isNetworkRoaming()
	{
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network counts as not roaming.
		return networkInfo != null && networkInfo.isRoaming();
	}

	@Override
	public void cancelNotification(long downId)
	{
		// The download id cast to int is the notification id used by both this class and
		// DownloadNotification, so the progress and completion notifications for one task share a
		// slot.
		mNotificationManager.cancel((int) downId);
	}

	/**
	 * 仅对需要显示通知的任务显示; 下载成功时点击通知打开(安装)下载的文件
	 */
	@Override
	public void postCompleteNotification(DownloadInfo downloadInfo)
	{
		if (downloadInfo.mNotificationVisibility != 1)
		{
			return;
		}
		// Any status outside 2xx, including an unfinished one, is shown as a failure.
		boolean isSuccess = Downloads.isStatusSuccess(downloadInfo.mStatus);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(downloadInfo.mTitle)
				.setContentText(isSuccess ? "下载完成" : "下载失败")
				.setAutoCancel(true);
		if (isSuccess)
		{
			Intent intent = new Intent("android.intent.action.DOWNLOAD_OPEN");
			// setPackage keeps the broadcast within this app's package, where DownloadReceiver
			// reads the download id.
			intent.setPackage(mContext.getPackageName());
			intent.putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, downloadInfo.mDownId);
			// The download id is also the request code, so each task gets its own PendingIntent,
			// and FLAG_UPDATE_CURRENT refreshes its extras.
			builder.setContentIntent(PendingIntent.getBroadcast(mContext, (int) downloadInfo.mDownId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		mNotificationManager.notify((int) downloadInfo.mDownId, builder.build());
	}

	@Override
	public void startThread(Thread thread)
	{
		thread.start();
	}
}
