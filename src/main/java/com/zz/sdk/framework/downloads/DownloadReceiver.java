/*
 * Handles three broadcasts. A connectivity change and a wake-up both ask DownloadManager to update
 * its tasks, and only the connectivity path passes true. DOWNLOAD_OPEN, sent by the success
 * notification, installs the cached file of the task whose id the intent carries.
 */
package com.zz.sdk.framework.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zz.sdk.framework.downloads.db.DownloadInfo;
import com.zz.sdk.framework.downloads.db.DownloadTable;
import com.zz.sdk.framework.utils.AppUtils;

import java.util.List;

/**
 * 下载广播接收: 网络切换和定时重试时更新下载任务, 点击下载完成通知时打开(安装)下载的文件
 */
public class DownloadReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
		{
			DownloadManager.updateDownloadTask(context, true);
		} else if ("android.intent.action.DOWNLOAD_WAKEUP".equals(action))
		{
			DownloadManager.updateDownloadTask(context);
		} else if ("android.intent.action.DOWNLOAD_OPEN".equals(action))
		{
			List<DownloadInfo> downloadInfos = DownloadTable.queryDownloadTaskForId(context,
					intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1));
			if (downloadInfos != null)
			{
				AppUtils.installApk(context, downloadInfos.get(0).mDownCachePath);
			}
		}
	}
}
