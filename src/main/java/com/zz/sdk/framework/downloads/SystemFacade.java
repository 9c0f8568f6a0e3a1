package com.zz.sdk.framework.downloads;

import com.zz.sdk.framework.downloads.db.DownloadInfo;

/**
 * 下载模块使用的系统功能封装: 时间、网络、通知栏及线程启动
 */
public interface SystemFacade
{
	/**
	 * 当前时间(毫秒)
	 */
	long currentTimeMillis();

	/**
	 * 当前网络类型, 取值同{@link com.zz.sdk.framework.net.connector.HttpConnector#getNetWorkType}, 无网络为-1
	 */
	int getActiveNetworkType();

	/**
	 * 当前网络是否处于漫游
	 */
	boolean isNetworkRoaming();

	/**
	 * 取消下载任务对应的通知
	 */
	void cancelNotification(long downId);

	/**
	 * 显示下载任务结束通知
	 */
	void postCompleteNotification(DownloadInfo downloadInfo);

	/**
	 * 启动线程
	 */
	void startThread(Thread thread);
}
