/*
 * Thin wrappers that check a downloaded APK and delete a download file through the app's utility
 * classes.
 */
package com.zz.sdk.framework.downloads;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.framework.utils.AppUtils;
import com.zz.sdk.framework.utils.FileUtils;

/**
 * 下载文件处理工具
 */
public class DownloadUtils
{
	/**
	 * 下载的Apk文件是否完整(能解析出包名)
	 */
	public static boolean isApkFileComplete(Context context, String apkPath)
	{
		// An APK counts as complete only when AppUtils returns a non-empty result for the path;
		// null or empty means incomplete.
		return !TextUtils.isEmpty(AppUtils.isApkFileComplete(context, apkPath));
	}

	/**
	 * 删除下载文件
	 */
	public static boolean deleteFile(String filePath)
	{
		return FileUtils.deleteFile(filePath);
	}
}
