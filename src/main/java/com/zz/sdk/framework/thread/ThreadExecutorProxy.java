/*
 * Sends Runnables to one of three places: a cached thread pool, the looper of a background
 * HandlerThread, or the main looper. Every public method first calls buildInstance, so the statics
 * are created on first use and callers need no setup. Async work is posted to the background
 * Handler with the caller's Runnable as its token. When it comes due, a wrapper hands it to the
 * pool, so cancel can only stop tasks still waiting in the Handler queue.
 */
package com.zz.sdk.framework.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程调度代理: 线程池执行异步任务, 后台Handler负责异步任务的延时与取消, 主线程Handler执行UI任务.
 */
public class ThreadExecutorProxy {

    /** 异步任务线程池 */
    private static ExecutorService sExecutor;

    /** 后台定时Handler: 到时后把任务交给线程池执行, 任务本身作为token以便取消 */
    private static Handler sAsyncHandler;

    /** 主线程Handler */
    private static Handler sMainHandler;

    /**
     * 初始化线程池及Handler, 重复调用无副作用
     */
    public static synchronized void buildInstance() {
        // sExecutor serves as the built flag: the class lock sets all three statics together, so
        // one null check covers them.
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool();

            HandlerThread handlerThread = new HandlerThread("DSP_ASYNC_TIMER");
            handlerThread.start();
            sAsyncHandler = new Handler(handlerThread.getLooper());
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * 在线程池中立即执行任务
     *
     * @param runnable
     */
    public static void execute(Runnable runnable) {
        buildInstance();
        sExecutor.execute(runnable);
    }

    /**
     * 在异步线程中执行任务(可通过{@link #cancel(Runnable)}取消)
     *
     * @param runnable
     */
    public static void runOnAsyncThread(Runnable runnable) {
        // A delay of 0 still goes through the background Handler, so the task stays cancellable
        // until that looper reaches it.
        runOnAsyncThread(runnable, 0);
    }

    /**
     * 延时后在异步线程中执行任务, 执行前可通过{@link #cancel(Runnable)}取消
     *
     * @param runnable
     * @param delayMs 延时时长(毫秒)
     */
    public static void runOnAsyncThread(final Runnable runnable, long delayMs) {
        buildInstance();
        sAsyncHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                sExecutor.execute(runnable);
            }
        }, runnable, SystemClock.uptimeMillis() + delayMs);
    }

    /**
     * 在主线程中执行任务
     *
     * @param runnable
     */
    public static void runOnMainThread(Runnable runnable) {
        buildInstance();
        sMainHandler.post(runnable);
    }

    /**
     * 取消尚未执行的异步任务
     *
     * @param runnable
     */
    public static void cancel(Runnable runnable) {
        buildInstance();
        sAsyncHandler.removeCallbacksAndMessages(runnable);
    }
}
