/*
 * Refreshes progress notifications for a batch of downloads, and only for tasks whose notification
 * visibility is 1. A running task (192) gets an ongoing progress notification keyed by its
 * download id. Other unfinished tasks have their notification cancelled through SystemFacade.
 * Finished tasks are left to the completion notification.
 */
package com.zz.sdk.framework.downloads;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.zz.sdk.framework.downloads.db.DownloadInfo;

import java.util.Collection;

/**
 * 下载中任务的通知栏进度显示(仅针对需要显示通知的任务)
 */
public class DownloadNotification
{
	private Context mContext;

	private SystemFacade mSystemFacade;

	private NotificationManager mNotificationManager;

	public DownloadNotification(Context context, SystemFacade systemFacade)
	{
		mContext = context;
		mSystemFacade = systemFacade;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 根据任务列表更新通知: 下载中(192)的任务显示进度, 暂停或等待中的任务取消通知, 已结束的任务由结束通知处理
	 */
	public void updateNotification(Collection<DownloadInfo> downloads)
	{
		for (DownloadInfo downloadInfo : downloads)
		{
			if (downloadInfo.mNotificationVisibility != 1)
			{
				continue;
			}
			if (downloadInfo.mStatus == 192)
			{
				boolean isSizeUnknown = downloadInfo.mTotalBytes <= 0;
				// Example: 512 of 2048 bytes gives 25, and the product is computed as a long
				// before the cast. With a total size of 0 or -1 the bar is indeterminate at 0.
				int progress = isSizeUnknown ? 0 : (int) (downloadInfo.mCurrentBytes * 100 / downloadInfo.mTotalBytes);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
						.setSmallIcon(android.R.drawable.stat_sys_download)
						.setContentTitle(downloadInfo.mTitle)
						.setProgress(100, progress, isSizeUnknown)
						.setOngoing(true);
				// Uses the same id as the completion notification in RealSystemFacade, so the
				// completion notification replaces this one.
				mNotificationManager.notify((int) downloadInfo.mDownId, builder.build());
			} else if (!Downloads.isStatusCompleted(downloadInfo.mStatus))
			{
				mSystemFacade.cancelNotification(downloadInfo.mDownId);
			}
		}
	}
}
