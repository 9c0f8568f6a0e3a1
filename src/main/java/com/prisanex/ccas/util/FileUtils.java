/*
 * Manages per-app cache folders under external storage, and copies and MD5-checks files. Bitmap
 * and APK file names are derived from the URL with StringUtils.encryptByMD5, so the same URL maps
 * to the same file. Every folder accessor creates its folder on demand and throws
 * FileNotFoundException if it cannot.
 */
package com.prisanex.ccas.util;

import android.os.Environment;

import com.prisanex.ccas.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileUtils {

    public static final String TAG = "FileUtils";

    /**
     * Resolves to external-root/package-name/.Bitmap. The folders below follow the same pattern.
     */
    private static File getBitmapFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/"
            + AppContext.getContext().getPackageName(), ".Bitmap");
    }

    private static File getApkFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/"
            + AppContext.getContext().getPackageName(), ".APK");
    }

    private static File getWallpaperFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/"
            + AppContext.getContext().getPackageName(), ".Wallpaper");
    }

    /**
     * Must handle exception.
     * @param url
     * @return
     * @throws Exception
     */
    public static File createBitmapFile(String url) throws Exception {
        String filename = StringUtils.encryptByMD5(url);
        File folder = getBitmapFolder();
        // mkdirs runs only when the folder is not already a directory. The exception is thrown
        // only if creating it also fails.
        if (folder.isDirectory() == false && folder.mkdirs() == false) {
            throw new FileNotFoundException("Bitmap Folder Not Found!");
        }
        return new File(folder, filename);
    }

    /**
     * Delete Bitmap file by url
     * @param url
     * @throws Exception
     */
    public static void deleteBitmapFile(String url) throws Exception {
        String filename = StringUtils.encryptByMD5(url);
        File folder = getBitmapFolder();
        if (folder.isDirectory() == false && folder.mkdirs() == false) {
            throw new FileNotFoundException("Bitmap Folder Not Found!");
        }
        for (File file : folder.listFiles()) {
            // Matches by prefix, so files whose names extend the derived name are removed too.
            if (file.getName().startsWith(filename)) {
                if (file.delete() == false) {
                    // A file that cannot be deleted now is scheduled for deletion when the process
                    // exits.
                    file.deleteOnExit();
                }
            }
        }
    }

    /**
     * Clear all file from Bitmap Folder
     * @throws Exception
     */
    public static void clearBitmapFile() throws Exception {
        File folder = getBitmapFolder();
        if (folder.isDirectory() == false && folder.mkdirs() == false) {
            throw new FileNotFoundException("Bitmap Folder Not Found!");
        }
        for (File file : folder.listFiles()) {
            // Checked before each file, so an interrupted thread stops the clear part-way.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            if (file.delete() == false) {
                file.deleteOnExit();
            }
        }
    }

    public static File createAPKFile(String url) throws Exception {
        File folder = getApkFolder();
        String filename = StringUtils.encryptByMD5(url);
        if (folder.isDirectory() == false && folder.mkdirs() == false) {
            throw new FileNotFoundException("APK Folder Not Found!");
        }
        return new File(folder, filename);
    }

    public static File[] listWallpaperFile() throws Exception {
        File folder = getWallpaperFolder();
        if (folder.isDirectory() == false && folder.mkdirs() == false) {
            throw new FileNotFoundException("Wallpaper Folder Not Found!");
        }
        return folder.listFiles();
    }

    /**
     * @param id
     * @throws Exception
     */
    public static File createWallpaperFile(String id) throws Exception {
        File folder = getWallpaperFolder();
        if (folder.isDirectory() == false && folder.mkdirs() == false) {
            throw new FileNotFoundException("Wallpaper Folder Not Found!");
        }
        return new File(folder, id);
    }

    public static void clearWallpaperFile() throws Exception {
        File folder = getWallpaperFolder();
        if (folder.isDirectory() == false && folder.mkdirs() == false) {
            throw new FileNotFoundException("Wallpaper Folder Not Found!");
        }
        for (File file : folder.listFiles()) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            if (file.delete() == false) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * @param src
     * @param dest
     * @throws Exception
     */
    public static void copyFile(String src, String dest) throws Exception {
        File srcFile = new File(src);
        File destFile = new File(dest);
        FileInputStream in = new FileInputStream(srcFile);
        FileOutputStream out = new FileOutputStream(destFile);
        try {
            // The buffer holds 512 KiB (524288 bytes).
            byte[] buf = new byte[1024 * 512];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
            // Runs even after an exception. A destination whose length differs from the source is
            // treated as a partial copy and removed.
            if (destFile.exists() && destFile.length() != srcFile.length()) {
                if (destFile.delete() == false) {
                    destFile.deleteOnExit();
                }
            }
        }
    }

    /**
     * The computed hash is lowercase hex, so checkMD5 must be lowercase to match.
     */
    public static boolean checkMD5(File file, String checkMD5) throws Exception {
        String result = getMD5String(file);
        LOG.debug(TAG, String.format("MD5=%s, result=%s", checkMD5, result));
        return result.equals(checkMD5);
    }

    private static String getMD5String(File file) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        try {
            FileChannel channel = fis.getChannel();
            // Maps the whole file read-only and feeds it to the digest in one update call.
            MappedByteBuffer buffer =
                channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(buffer);
            byte[] md5Bytes = md5.digest();
            return toMd5Hex(md5Bytes, DIGITS_LOWER);
        } finally {
            fis.close();
        }
    }

    /**
     * Turns each byte into two hex digits, high nibble first, so 16 MD5 bytes give 32 characters.
     */
    private static String toMd5Hex(final byte[] data, final char[] toDigits) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // The mask keeps only the low 8 bits after int promotion. For example, byte 0xA7 (-89)
            // gives 0xA0, which shifts to 10, or 'a'.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return new String(out);
    }

    private static final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

}
