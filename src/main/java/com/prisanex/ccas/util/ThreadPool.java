/*
 * Runs submitted tasks on one shared cached pool that reuses idle threads, returning each task's
 * Future.
 */
package com.prisanex.ccas.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPool {
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	public static Future submit(Runnable runnable) {
		return executor.submit(runnable);
	}
}
