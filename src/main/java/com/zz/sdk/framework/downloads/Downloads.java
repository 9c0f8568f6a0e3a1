/*
 * Classifies download status codes by HTTP-style ranges, using half-open bounds.
 */
package com.zz.sdk.framework.downloads;

import com.zz.sdk.framework.utils.LogUtils;

/**
 * 下载任务状态码判断(状态码沿用Http含义: 1xx 进行中, 2xx 成功, 4xx/5xx 失败)
 */
public class Downloads
{
	/** 是否输出下载详细日志 */
	public static boolean sIS_SHOW_LOG = LogUtils.sIS_SHOW_LOG;

	/**
	 * 是否为成功状态
	 */
	public static boolean isStatusSuccess(int status)
	{
		return status >= 200 && status < 300;
	}

	/**
	 * 是否为失败状态
	 */
	public static boolean isStatusError(int status)
	{
		// Example: 404 and 503 are errors and 600 is not, so codes outside 200 to 599 count as
		// unfinished.
		return status >= 400 && status < 600;
	}

	/**
	 * 是否已结束(成功或失败)
	 */
	public static boolean isStatusCompleted(int status)
	{
		return isStatusSuccess(status) || isStatusError(status);
	}
}
