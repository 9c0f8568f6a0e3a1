/*
 * Loads bitmaps into ImageViews in the background through a process-wide singleton. loadBitmap
 * marks the view with the request's uri as its content description and queues the job. Network
 * jobs go to a download thread that stores the image in a local file; the main-thread handler then
 * turns the job into a file job and queues it for decoding. The decode thread serves a job from
 * the LRU cache, or decodes and caches it, and posts the result. The handler applies a result only
 * while the view still carries that job's uri, so a newer request for the same view replaces older
 * ones. Both queues are served newest first.
 */
package com.prisanex.ccas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.prisanex.ccas.AppContext;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片加载器
 */
public class BitmapLoader {
    public static final String TAG = "BitmapLoader";

    /**
     * 图片加载类型
     */
    public enum Type {
        /**
         * For RESOURCE the uri holds the resource id as a decimal string, which the decode thread
         * parses with Integer.parseInt.
         */
        RESOURCE,
        FILE,
        HTTP,
    }

    /**
     * 图片加载参数
     */
    public static class Params {
        /**
         * 类型，表示如何加载图片（资源/文件/网络）
         */
        public Type type;
        /**
         * 路径
         */
        public String uri;
        /**
         * 所需Bitmap允许的最大宽度
         */
        public int maxWidth;
        /**
         * 所需Bitmap允许的最大高度
         */
        public int maxHeight;
        /**
         * 默认图片
         */
        public int emptyResource;
        /**
         * 错误图片
         */
        public int errorResource;

        /**
         * These are filled in by the loader: path is the downloaded local file, bitmap the decoded
         * result, imageView and option come from loadBitmap. The handler rewrites type and uri
         * after a download, so one Params object stands for one request.
         */
        private String path;
        private Bitmap bitmap;
        private ImageView imageView;
        private Option option;

        public Params(Type type, String uri, int width, int height, int emptyResource, int errorResource) {
            this.type = type;
            this.uri = uri;
            maxWidth = width;
            maxHeight = height;
            this.emptyResource = emptyResource;
            this.errorResource = errorResource;
        }
    }

    /**
     * 图片加载选项
     */
    public static class Option {
        /**
         * A job whose option forbids a step is dropped by the worker thread without a message, so
         * the view keeps its empty image and gets no error image.
         */
        public boolean allowDownload = true;
        public boolean allowDecode = true;
    }

    /**
     * 图片缓存
     */
    public static class BitmapCache extends LruCache<String, Bitmap> {

        /**
         * Constructor of <code>BitmapCache</code>.
         *
         * @param maxSize The maximum sum of the sizes of the Bitmap items.
         */
        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are bytes, so the cache limit is a byte budget: a 100 x 100 ARGB_8888 bitmap
            // counts 400 * 100 = 40000. Null or recycled bitmaps count as zero.
            return (value == null || value.isRecycled() ? 0 : value.getRowBytes() * value.getHeight());
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Evicted or replaced bitmaps are not recycled: a view may still show one of them,
            // and the garbage collector frees it once no view does.
        }
    }

    // Private Members
    private static BitmapLoader instance = null;
    private BitmapCache bitmapCache;
    /**
     * Pending jobs; each list is its own lock, held both by the code that queues jobs and by the
     * worker thread that takes them.
     */
    private final ArrayList<Params> decodeArray = new ArrayList<Params>();
    private final ArrayList<Params> downloadArray = new ArrayList<Params>();

    private Handler handler;
    private Context context;

    /**
     * Message codes that worker threads post to the main-thread handler, with the job as the
     * message object.
     */
    private final int WHAT_DECODE_DONE = 10000;
    private final int WHAT_DECODE_FAILED = 10001;
    private final int WHAT_DOWNLOAD_DONE = 10002;
    private final int WHAT_DOWNLOAD_FAILED = 10003;

    /**
     * The first call builds the loader, which also starts both worker threads and reads the
     * application context.
     */
    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * 清防缓存
     */
    public void clearCache() {
        // Bitmaps are not recycled on eviction, so views already showing them keep working.
        bitmapCache.evictAll();
    }

    /**
     * 加载ImageView的Bitmap
     *
     * @param imageView 编码结束的数据将被加载到此
     * @param params    参数
     * @param option    允许的操作
     */
    public void loadBitmap(ImageView imageView, Params params, Option option) {
        // A null or empty uri is ignored and the view is left untouched. The method updates the
        // view directly, so it is called on the main thread.
        if (params.uri != null && !params.uri.isEmpty()) {
            params.imageView = imageView;
            params.option = option;

            // 设置空图片
            if (params.emptyResource > 0) {
                imageView.setImageResource(params.emptyResource);
            }

            // 通过content-description标记加载的图片资源
            imageView.setContentDescription(params.uri);
            // A later call for the same view replaces this marker, after which the decode thread
            // skips uncached work for the old uri and the handler ignores its results.
            if (params.type == Type.HTTP) {
                downloadBitmap(params);
            } else {
                decodeBitmap(params);
            }
        }
    }

    /**
     * 构造方法
     */
    private BitmapLoader() {
        // Bound to the main looper, so all view updates from worker results happen on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null && msg.obj instanceof Params) {
                    Params params = (Params) msg.obj;
                    // 如果URI不一致了，就说明，已经加载了新图片，或者可以取消了
                    if (params.uri.equals(params.imageView.getContentDescription())) {
                        switch (msg.what) {
                            case WHAT_DECODE_DONE:
                                // 如果成功，则直接设置该图片
                                params.imageView.setImageBitmap(params.bitmap);
                                break;
                            case WHAT_DECODE_FAILED:
                            case WHAT_DOWNLOAD_FAILED:
                                // 出现错误
                                if (params.errorResource > 0) {
                                    params.imageView.setImageResource(params.errorResource);
                                }
                                break;
                            case WHAT_DOWNLOAD_DONE:
                                // 如果文件下载成功，就开始解码
                                params.type = Type.FILE;
                                params.uri = params.path;
                                params.imageView.setContentDescription(params.path);
                                decodeBitmap(params);
                                break;
                        }
                    }
                }
            }
        };

        context = AppContext.getContext();

        // 允许应用申请最大内存的1/8用于图片缓存
        final long maxMemory = Runtime.getRuntime().maxMemory();
        // One eighth of the heap limit, in bytes as sizeOf counts them: a 256 MB limit gives a 32
        // MB cache.
        final int cacheSize = (int) (maxMemory / 8.0F);
        bitmapCache = new BitmapCache(cacheSize);

        // 启动解码和下载线程
        new DecodeThread().start();
        new DownloadThread().start();
    }

    private void decodeBitmap(Params params) {
        synchronized (decodeArray) {
            // Inserting at the front while the worker also takes from the front serves the newest
            // request first; notify wakes the single decode thread if it is waiting.
            decodeArray.add(0, params);
            decodeArray.notify();
        }
    }

    private void downloadBitmap(Params params) {
        synchronized (downloadArray) {
            // Same newest-first queue, for the single download thread.
            downloadArray.add(0, params);
            downloadArray.notify();
        }
    }

    // 解码线程
    class DecodeThread extends Thread {

        @Override
        public void run() {
            try {
                while (true) {
                    Params job;
                    Bitmap bitmap;
                    synchronized (decodeArray) {
                        // 如果工作列表为空，则等待新工作
                        while (decodeArray.isEmpty()) {
                            // Waiting in a loop rechecks the list after every wake-up, so a wake
                            // with nothing queued just waits again.
                            decodeArray.wait();
                        }
                        // 从工作列表中获取一个工作
                        job = decodeArray.remove(0);
                    }

                    // 如果不允许解码，或者无有效解码地址，则直接继续下一循环
                    if (!job.option.allowDecode || job.uri == null || job.uri.isEmpty()) {
                        continue;
                    }
                    // 尝试从缓存中获取，如果获取到了，则通知UI
                    bitmap = bitmapCache.get(job.uri);
                    // A cache hit is posted even if the view has moved on; the handler then
                    // discards it.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        job.bitmap = bitmap;
                        handler.obtainMessage(WHAT_DECODE_DONE, job).sendToTarget();
                        continue;
                    }
                    // 如果URI发生了变化或无效了，则不再解码
                    if (!job.uri.equals(job.imageView.getContentDescription())) {
                        continue;
                    }

                    // 开始解码
                    switch (job.type) {
                        case RESOURCE:
                            bitmap = BitmapUtils.decodeResource(context.getResources(), Integer.parseInt(job.uri), job.maxWidth, job.maxHeight);
                            break;
                        case FILE:
                            bitmap = BitmapUtils.decodeFile(job.uri, job.maxWidth, job.maxHeight);
                            break;
                        default:
                        case HTTP:
                            // A null result is posted below as WHAT_DECODE_FAILED, so the view
                            // shows its error image.
                            bitmap = null;
                            break;
                    }

                    // 缓存该Bitmap，并通知UI
                    if (bitmap != null) {
                        // The key is the job's uri, which for downloaded images is the local file
                        // path.
                        bitmapCache.put(job.uri, bitmap);
                        job.bitmap = bitmap;
                        handler.obtainMessage(WHAT_DECODE_DONE, job).sendToTarget();
                    } else {
                        handler.obtainMessage(WHAT_DECODE_FAILED, job).sendToTarget();
                    }
                }
            } catch (InterruptedException e) {
                // 线程被中断时退出
            }
        }
    }

    // 下载线程
    class DownloadThread extends Thread {

        @Override
        public void run() {

            try {
                while (true) {
                    Params job;
                    synchronized (downloadArray) {
                        // 如果工作列表为空，则等待新工作
                        while (downloadArray.isEmpty()) {
                            downloadArray.wait();
                        }
                        // 从工作列表中获取一个工作
                        job = downloadArray.remove(0);
                    }

                    // 如果不允许下载，则直接继续下一循环
                    if (!job.option.allowDownload) {
                        continue;
                    }
                    // 开始下载，下载成功后通知UI,以便切换到文件解码状态
                    try {
                        File localFile = FileUtils.createBitmapFile(job.uri);
                        // A local file already present for this uri is reused without downloading
                        // again.
                        if (!localFile.exists() || !localFile.isFile()) {
                            HttpLoader.download(job.uri, localFile, 30000, null);
                        }
                        // Only the local path is handed back; decoding happens after the handler
                        // requeues the job on the decode thread.
                        job.path = localFile.getPath();
                        handler.obtainMessage(WHAT_DOWNLOAD_DONE, job).sendToTarget();
                    } catch (Exception e) {
                        // Any exception, including one from creating the local file, is reported
                        // as WHAT_DOWNLOAD_FAILED, so the view shows its error image.
                        LOG.error(TAG, "Download Bitmap Failed: " + job.uri, e);
                        handler.obtainMessage(WHAT_DOWNLOAD_FAILED, job).sendToTarget();
                    }
                }
            } catch (InterruptedException e) {
                // 线程被中断时退出
            }
        }
    }
}
