/*
 * Loads bitmaps for image URLs and converts between Bitmap, Drawable and JPEG byte streams.
 * loadImage first tries to decode a local file through getBitmapFromSDCard. Only if that fails
 * does it fall back to the private download path. That path writes the HTTP stream to a file and
 * decodes from it when external storage is mounted. The file is either the path the caller gave or
 * one built by getAdImagePath. The load and conversion methods report failure with a null result
 * rather than an exception, so callers must check what they get back.
 */
package com.zz.sdk.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

public class ImageUtils {
    
    
    /**
     * Timeouts for the image HTTP connection, in milliseconds: 10 s to connect and 30 s between
     * reads. Exceeding either raises SocketTimeoutException inside downloadNetworkImageToSdcard,
     * which then yields a null bitmap.
     */
    private static final int CONNECT_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = 30000;
    
    /**
     * 加载图片
     * @param context
     * @param imageUrl 图片网络地址
     * @param imagePath 图片本地地址
     * @return 返回加载的图片
     */
    public static Bitmap loadImage(Context context, String imageUrl, String imagePath) {
        // An empty URL returns null even when imagePath names a readable file, so a local copy is
        // never used without a URL.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        
        Bitmap result = null;
        
        // The local lookup runs only with a non-empty path. A null result here (missing file, not
        // a regular file, undecodable data, or out of memory twice) triggers the download below.
        if (!TextUtils.isEmpty(imagePath)) {
            result = getBitmapFromSDCard(imagePath);
        }
        
        if (result != null) {
            LogUtils.d(LogUtils.LOG_TAG_UTILS, "<DSP工具>从本地加载图片[" + imageUrl + "]成功, 文件路径[" + imagePath + "].");
        } else {
            // The same imagePath is passed on, so with a non-empty path a successful download
            // lands where the next call looks first.
            result = downloadNetworkImageToSdcard(context, imageUrl, imagePath);
        }
        
        return result;
    }
    
    /**
     * 从本地磁盘（SDCard）获取Bitmap
     * @param filepath
     * @return 如果filepath对应的文件存在，则返回解码后的Bitmap，否则返回null
     */
    public static Bitmap getBitmapFromSDCard(String filepath) {
        Bitmap bitmap = null;
        
        if (filepath != null) {
            final File file = new File(filepath);
            // Directories and missing paths skip decoding and yield null; decodeFile itself also
            // returns null for data it cannot decode.
            if (file.exists() && file.isFile()) {
                try {
                    bitmap = BitmapFactory.decodeFile(filepath);
                } catch (OutOfMemoryError er) {
                    er.printStackTrace();
                    // After an out-of-memory error a collection is requested once and the decode
                    // is retried once; a second failure leaves the result null.
                    System.gc();
                    try {
                        bitmap = BitmapFactory.decodeFile(filepath);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        
        return bitmap;
    }
    
    /**
     * 下载网络图片到sdcard上
     * @param context
     * @param imageUrl 图片网络链接地址
     * @param imagePath 图片本地缓存地址
     * @return 返回下载完成的图片
     */
    private static Bitmap downloadNetworkImageToSdcard(Context context, String imageUrl, String imagePath) {
        LogUtils.d(LogUtils.LOG_TAG_UTILS, "<DSP工具>开始下载网络图片[" + imageUrl + "" + imagePath + "].");
        
        Bitmap result = null;
        
        // Returns null without any network access when the context is missing, the URL is empty,
        // or NetworkUtils reports no usable network.
        if (context == null || TextUtils.isEmpty(imageUrl) || !NetworkUtils.isNetworkOK(context)) {
            return result;
        }
        
        // The derived path is the hash-named cache file from getAdImagePath, so a call without a
        // path still caches to disk when storage allows.
        if (TextUtils.isEmpty(imagePath)) { // 如果路径为空，则使用网络图片url再次获取
            imagePath = getAdImagePath(context, imageUrl);
        }
        
        InputStream inputStream = null;
        
        HttpURLConnection urlCon = null;
        // Any failure while opening the connection or getting its stream is logged and leaves
        // inputStream null. That skips all decoding below and returns null.
        try {
            urlCon = (HttpURLConnection) (new URL(imageUrl)).openConnection();
            urlCon.setConnectTimeout(CONNECT_TIME_OUT);
            urlCon.setReadTimeout(READ_TIME_OUT);
            inputStream = urlCon.getInputStream();
        } catch (OutOfMemoryError e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>下载网络图片[" + imageUrl + "]异常, 内存溢出.", e);
            
            System.gc();
        } catch (SocketTimeoutException e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>下载网络图片[" + imageUrl + "", e);
        } catch (SSLHandshakeException e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>下载网络图片[" + imageUrl + "", e);
        } catch (Exception e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>下载网络图片[" + imageUrl + "", e);
        }
        
        if (inputStream != null) {
            // With a path and mounted external storage, the stream is saved first and the bitmap
            // is decoded from the saved file. Otherwise the bitmap is decoded straight from the
            // network stream and nothing is cached.
            if (!TextUtils.isEmpty(imagePath) && SDCardUtils.isSDCardAvailable()) {
                FileUtils.saveFileToSdcard(imagePath, inputStream);
                
                result = BitmapFactory.decodeFile(imagePath);
            } else {
                result = BitmapFactory.decodeStream(inputStream);
            }
            
            // Closing comes after decoding because both branches above read from this same stream.
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (urlCon != null) {
                urlCon.disconnect();
            }
        }
        
        return result;
    }
    
    /**
     * Bitmap → InputStream
     * @param bitmap
     * @return 如果异常返回null
     */
    public static InputStream bitmap2InputStream(Bitmap bitmap) {
        InputStream result = null;
        
        if (bitmap == null) {
            return result;
        }
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the JPEG maximum, but JPEG stores no alpha, so transparent pixels
            // lose their transparency. The whole compressed image is held in memory and the
            // returned stream reads from that byte array.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            result = new ByteArrayInputStream(baos.toByteArray());
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        
        return result;
    }
    
    /**
     * Drawable → InputStream
     * @param drawable
     * @return 如果异常返回null
     */
    public static InputStream drawable2InputStream(Drawable drawable) {
        InputStream result = null;
        
        // A null drawable, or one whose conversion throws, gives a null bitmap and therefore a
        // null stream.
        Bitmap bitmap = drawable2Bitmap(drawable);
        result = bitmap2InputStream(bitmap);
        
        return result;
    }
    
    /**
     * Drawable → Bitmap
     * @param drawable
     * @return 如果异常返回null
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap result = null;
        
        try {
            // Translucent or transparent drawables get ARGB_8888 (4 bytes per pixel) and opaque
            // ones RGB_565 (2 bytes); for example, 100×100 costs 40,000 versus 20,000 bytes.
            // Drawables without an intrinsic size report -1, which createBitmap rejects; that
            // throwable is caught and null is returned.
            if (drawable != null) {
                // create
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                
                Canvas canvas = new Canvas(bitmap);
                // A drawable draws into its bounds, so they are set to the full bitmap first. This
                // also changes the bounds of the caller's drawable as a side effect.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                
                drawable.draw(canvas);
                result = bitmap;
            }
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        
        return result;
    }
    
    /**
     * Bitmap → Drawable
     * @param bitmap
     * @return 如果异常返回null
     */
    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        Drawable result = null;
        
        if (bitmap == null) {
            return result;
        }
        
        // create
        try {
            result = new BitmapDrawable(bitmap);
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        
        return result;
    }
    
    /**
     * 释放Bitmap原生内存
     * @param bitmap
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // After recycle the bitmap's pixels are released and drawing it throws, so callers
                // must drop every reference to it. Any throwable from recycling is swallowed.
                bitmap.recycle();
            } catch (Throwable e) {
            }
        }
    }
    
    /**
     * 获取图片缓存路径
     * @param context
     * @param imageUrl
     * @return
     */
    public static String getAdImagePath(Context context, String imageUrl) {
        
        // The file name is the decimal String.hashCode of the URL. It may be negative, giving a
        // name that starts with '-', and URLs with equal hash codes share one file. A null URL
        // throws here, and the name is appended to the directory with no separator added.
        String imageName = String.valueOf(imageUrl.hashCode());
        
        return FileUtils.getImageCacheDirectory(context) + imageName;
        
    }
    
}
