/*
 * Static helpers for the download module: network presence, the storage root and its free space,
 * and cache path checks, plus a Random that other classes share.
 */
package com.zz.sdk.framework.downloads;

import android.os.Environment;
import android.os.SystemClock;

import com.zz.sdk.framework.net.connector.HttpConnector;
import com.zz.sdk.framework.utils.SDCardUtils;

import java.io.File;
import java.util.Random;

/**
 * 下载模块辅助方法: 网络、存储空间及文件路径判断
 */
public class Helpers
{
	/** 重试时间随机数 */
	public static Random sRandom = new Random(SystemClock.uptimeMillis());

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable(SystemFacade systemFacade)
	{
		// Depends on the facade reporting HttpConnector.NETWORKTYPE_NULL when there is no network.
		return systemFacade.getActiveNetworkType() != HttpConnector.NETWORKTYPE_NULL;
	}

	/**
	 * 外部存储是否已挂载
	 */
	public static boolean isExternalMediaMounted()
	{
		return SDCardUtils.isSDCardAvailable();
	}

	/**
	 * 获取文件所在存储分区的根目录: 外部存储或data分区
	 */
	public static File getFilesystemRoot(String path)
	{
		File external = Environment.getExternalStorageDirectory();
		// Plain prefix match: any path under the external storage path maps to it, and every other
		// path maps to the data directory.
		if (path.startsWith(external.getPath()))
		{
			return external;
		}
		return Environment.getDataDirectory();
	}

	/**
	 * 获取分区剩余空间(字节)
	 */
	public static long getAvailableBytes(File root)
	{
		return root.getFreeSpace();
	}

	/**
	 * 下载缓存文件名是否合法: 必须为绝对路径且不含上级目录跳转
	 */
	public static boolean isFileNameValid(String fileName)
	{
		// Example: "/a/b.apk" passes, while "a/b.apk" and "/a/../b" fail; any "..", even inside a
		// name such as "/a..b", is rejected.
		return fileName.startsWith(File.separator) && !fileName.contains("..");
	}
}
