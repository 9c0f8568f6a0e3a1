/*
 * Decodes images from files, content URIs and raw resources into size-limited bitmaps, and writes
 * bitmaps back to files. Each decoder opens its source twice: generateOptions reads only the
 * bounds from the first stream and picks a sample size and pixel format, then the second stream is
 * decoded with those options. Failures of any kind are logged and return null. decodeWallpaper
 * builds on decodeFile to produce a bitmap of exactly the requested size, scaled to cover it and
 * centered. The saveBitmap variants choose PNG for ARGB_8888 bitmaps and JPEG otherwise, and
 * delete a written file whose length differs from the compressed bytes.
 */
package com.prisanex.ccas.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static final String TAG = "BitmapUtils";

    /**
     * 将文件解码到指定宽高的Bitmap
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {

        Bitmap bitmap = null;
        InputStream boundsIs = null;
        InputStream decodeIs = null;
        try {
            // The stream is opened twice, once to read bounds and once to decode, because the
            // first pass consumes it. Both streams are closed when decoding ends.
            boundsIs = new FileInputStream(path);
            BitmapFactory.Options options = generateOptions(boundsIs, maxWidth, maxHeight);
            // options is null when the bounds could not be read, such as for a file that is not an
            // image; no second stream is opened then.
            if (options != null) {
                decodeIs = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(decodeIs, null, options);
            }
        } catch (Throwable e) {
            // Catching Throwable also covers OutOfMemoryError while decoding, which turns into a
            // null result.
            LOG.error(TAG, "Decode File Failed: " + path, e);
        } finally {
            closeQuietly(boundsIs);
            closeQuietly(decodeIs);
        }
        return bitmap;
    }

    /**
     * 解码一个Uri源到指定宽高的Bitmap
     */
    public static Bitmap decodeUri(ContentResolver resolver, Uri uri, int maxWidth, int maxHeight) {
        // Same two-pass decode as decodeFile, with both streams opened through the content
        // resolver.
        Bitmap bitmap = null;
        InputStream boundsIs = null;
        InputStream decodeIs = null;
        try {
            boundsIs = resolver.openInputStream(uri);
            BitmapFactory.Options options = generateOptions(boundsIs, maxWidth, maxHeight);
            if (options != null) {
                decodeIs = resolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(decodeIs, null, options);
            }
        } catch (Throwable e) {
            LOG.error(TAG, "Decode Uri Failed: " + uri.toString(), e);
        } finally {
            closeQuietly(boundsIs);
            closeQuietly(decodeIs);
        }
        return bitmap;
    }

    /**
     * Close errors are ignored, so one failing close neither skips the other nor replaces the
     * decode result.
     */
    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 解码资源
     */
    public static Bitmap decodeResource(Resources resources, int id, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        InputStream boundsIs = null;
        InputStream decodeIs = null;
        try {
            boundsIs = resources.openRawResource(id);
            BitmapFactory.Options options = generateOptions(boundsIs, maxWidth, maxHeight);
            if (options != null) {
                decodeIs = resources.openRawResource(id);
                bitmap = BitmapFactory.decodeStream(decodeIs, null, options);
            }
        } catch (Throwable e) {
            LOG.error(TAG, "Decode Resource Failed: " + id, e);
        } finally {
            closeQuietly(boundsIs);
            closeQuietly(decodeIs);
        }
        return bitmap;
    }

    /**
     * 生成解码配置项，无法读取图片尺寸时返回null
     */
    private static BitmapFactory.Options generateOptions(InputStream is, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth, outHeight and outMimeType; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        // A zero size means the stream held no decodable image.
        if (options.outWidth > 0 && options.outHeight > 0) {
            // 加载一个生成宽高符合要求的图片
            options.inJustDecodeBounds = false;
            if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
                // Integer division picks the sample size: a 4000 x 3000 image limited to 1000 x
                // 1000 gets max(4, 3) = 4 and decodes to 1000 x 750, while a 1500 x 1000 image
                // gets max(1, 1) = 1 and keeps its full size. A zero limit throws
                // ArithmeticException here, which the callers catch and turn into null.
                options.inSampleSize = Math.max(options.outWidth / maxWidth, options.outHeight / maxHeight);
            } else {
                options.inSampleSize = 1;
            }
            // 减少解码后，Bitmap的配置
            if ("image/png".equalsIgnoreCase(options.outMimeType)) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }else{
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            options.inPurgeable = true;
            options.inInputShareable = true;
        } else {
            options = null;
        }
        return options;
    }

    /**
     * 按照指定宽高填充Bitmap
     *
     * @param path   图片文件路径
     * @param width  目标宽度
     * @param height 目标高度
     * @return 填充后的Bitmap，解码失败时为null
     */
    public static Bitmap decodeWallpaper(String path, int width, int height) throws OutOfMemoryError {
        // src may be larger or smaller than the target, since decodeFile only limits size loosely;
        // when it is null, null is returned.
        Bitmap src = decodeFile(path, width, height);
        Bitmap dst = null;
        if (src != null) {
            if (src.getWidth() == width && src.getHeight() == height) {
                // A copy is returned so that recycling src below leaves the result intact.
                dst = src.copy(src.getConfig(), false);
            } else {
                // 计算出最大比例
                final float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
                // 生成一个矩阵， 将图像按照指定比例缩放，并填充到指定分辨率的画布上
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate((width - (src.getWidth() * scale)) / 2, (height - (src.getHeight() * scale)) / 2);

                // 准备画布
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                dst = Bitmap.createBitmap(width, height, src.getConfig());
                final Canvas canvas = new Canvas(dst);
                canvas.drawBitmap(src, matrix, paint);
            }
            // src is recycled in both branches; only dst outlives this call.
            src.recycle();
        }
        return dst;
    }

    /**
     * bitmap 压缩存储，逐步降低质量直至不超过maxSize
     */
    public static void saveBitmap(Bitmap bitmap, File localFile, long maxSize) throws Exception {
        Bitmap.CompressFormat format;
        int quality = 100;
        // ARGB_8888 bitmaps become PNG so alpha is kept; every other config becomes JPEG.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        byte[] bitmapBytes = stream.toByteArray();
        // Quality falls from 100 in steps of 10, stopping as soon as the bytes fit maxSize, so at
        // most ten recompressions run.
        while (quality > 0 && bitmapBytes.length > maxSize) {
            quality -= 10;
            stream.reset();
            bitmap.compress(format, quality, stream);
            bitmapBytes = stream.toByteArray();
        }

        // If the bytes fit only at quality 0, or never fit, nothing is written and IOException is
        // thrown.
        if (quality > 0 && bitmapBytes != null) {
            // 保存图片到指定位置
            FileOutputStream out = new FileOutputStream(localFile);
            try {
                out.write(bitmapBytes, 0, bitmapBytes.length);
            } finally {
                out.close();
                // 防止存储过程异常，无法存储完整文件
                if (localFile.exists() && localFile.length() != bitmapBytes.length) {
                    if (!localFile.delete()) {
                        localFile.deleteOnExit();
                    }
                }
            }
        } else {
            throw new IOException("Bitmap Compress Failed!");
        }

    }

    /**
     * bitmap 保存到指定文件
     */
    public static void saveBitmap(Bitmap bitmap, File localFile) throws IOException {
        // Opening first creates or truncates the file before compressing; if compression throws,
        // stream stays null and the cleanup below removes the file.
        FileOutputStream out = new FileOutputStream(localFile);
        byte[] stream = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            Bitmap.Config config = bitmap.getConfig();
            if (config == Bitmap.Config.ARGB_8888) {
                // Always full quality with no size limit, unlike the overload above.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }

            stream = os.toByteArray();
            out.write(stream, 0, stream.length);
        } finally {
            out.close();
            os.close();
            // 防止存储过程异常，无法存储完整文件
            if (localFile.exists()) {
                if (stream == null || localFile.length() != stream.length) {
                    if (!localFile.delete()) {
                        localFile.deleteOnExit();
                    }
                }
            }
        }
    }
}
