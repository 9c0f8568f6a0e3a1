/*
 * Exposes this module's own download manager through static calls. Adding a task enqueues a
 * request with DownloadManager. Removal and expiry both use one helper that deletes the cached
 * files, then the database rows, and then asks DownloadManager to refresh its tasks. Queries
 * return the table cursor wrapped so that the status column reads as a DownloadManager status.
 * Each call takes a Context and keeps no state of its own.
 */
package com.zz.sdk.framework.downloads;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.zz.sdk.framework.downloads.db.DownloadInfo;
import com.zz.sdk.framework.downloads.db.DownloadTable;
import com.zz.sdk.framework.utils.LogUtils;

/**
 * 自带下载对外接口: 添加、查询、删除自带下载管理器中的下载任务.
 * <p>
 * 任务结束时以系统下载完成广播(ACTION_DOWNLOAD_COMPLETE, extra_app_download_flag=true)通知调用方.
 */
public class CustomDownloadApi
{
	/**
	 * 添加下载任务
	 *
	 * @param context
	 * @param title            任务名称(通知栏显示)
	 * @param downloadUrl      下载链接
	 * @param mimeType         文件类型
	 * @param downloadDir      缓存目录(以分隔符结尾), 文件名为下载链接的hashCode
	 * @param isShowNotification 是否在通知栏显示下载进度
	 * @return 下载任务ID, 失败返回-1
	 */
	public static long addDownloadTask(Context context, String title, String downloadUrl, String mimeType,
			String downloadDir, boolean isShowNotification)
	{
		// The cache file is the directory plus the URL's hashCode, which may be negative (for
		// example "-1234"). The same URL always maps to the same file name, and downloadUrl must
		// not be null.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
				.setTitle(title)
				.setMimeType(mimeType)
				.setDownCachePath(downloadDir + downloadUrl.hashCode())
				.setShowRunningNotification(isShowNotification);
		return DownloadManager.enqueue(context, request);
	}

	/**
	 * 删除最后修改时间已超过保留时长的下载任务及其缓存文件, 然后继续处理其余任务
	 *
	 * @param context
	 * @param expireTime 保留时长(毫秒)
	 */
	public static void deleteExpireTask(Context context, long expireTime)
	{
		// The cutoff is now minus expireTime. For example, with now at 1,000,000 ms and expireTime
		// at 400,000, rows last modified before 600,000 are deleted.
		deleteDownloadTask(context, " last_modified_time < ?",
				new String[] { String.valueOf(System.currentTimeMillis() - expireTime) });
	}

	/**
	 * 删除下载任务及其缓存文件(下载中的任务会被取消)
	 *
	 * @param context
	 * @param downloadId
	 */
	public static void removeDownload(Context context, long downloadId)
	{
		deleteDownloadTask(context, " _id = ?", new String[] { String.valueOf(downloadId) });
	}

	/**
	 * 查询下载任务, 返回的status列为{@link DownloadManager#STATUS_SUCCESSFUL}等状态(与系统DownloadManager取值一致)
	 *
	 * @return 调用方负责关闭, 查询失败时为null
	 */
	public static Cursor queryDownloadTask(Context context, String[] projection, String selection,
			String[] selectionArgs)
	{
		Cursor cursor = DownloadTable.queryDownloadTaskForCursor(context, projection, selection, selectionArgs);
		if (cursor == null)
		{
			return null;
		}
		// Only getInt is overridden, so reading the status column through getLong or getString
		// still returns the raw stored code.
		return new CursorWrapper(cursor)
		{
			@Override
			public int getInt(int columnIndex)
			{
				int value = super.getInt(columnIndex);
				// getColumnIndex returns -1 when the projection lacks the status column, and in
				// that case no column is translated.
				return columnIndex == getColumnIndex(DownloadTable.COLUMN_STATUS) ? DownloadInfo.translateStatus(value) : value;
			}
		};
	}

	/**
	 * 删除符合条件的任务的缓存文件和数据库记录, 并通知下载管理器更新(停止已删除任务的下载)
	 */
	private static void deleteDownloadTask(Context context, String selection, String[] selectionArgs)
	{
		// Files are deleted before the rows because the cache paths are read from those same rows.
		Cursor cursor = DownloadTable.queryDownloadTaskForCursor(context,
				new String[] { DownloadTable.COLUMN_DOWN_CACHE_PATH }, selection, selectionArgs);
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					DownloadUtils.deleteFile(cursor.getString(0));
				}
			} finally
			{
				cursor.close();
			}
		}
		int count = DownloadTable.deleteDownloadTask(context, selection, selectionArgs);
		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>删除下载任务[" + selection + "], 删除数量[" + count + "].");

		// Runs even when no row was deleted, so DownloadManager looks at its tasks again after
		// every call.
		DownloadManager.updateDownloadTask(context);
	}
}
