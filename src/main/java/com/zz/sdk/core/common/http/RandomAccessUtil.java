package com.zz.sdk.core.common.http;

import com.zz.sdk.framework.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile工具类
 * <p>记录缓存数据，方便读取和写入</p>
 */
public class RandomAccessUtil {

    // -------------------------------- Long -------------------------------------

    public static long readLong(File file, long offset) {
        try {
            if (file.exists() && file.isFile()) {
                RandomAccessFile randomFile = new RandomAccessFile(file, "");
                try {
                    randomFile.seek(offset);
                    return randomFile.readLong();
                } finally {
                    randomFile.close();
                }
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "" + file.getAbsolutePath() + "\t" + e);
        }
        return 0;
    }

    public static void writeLong(File file, long offset, long data) {
        try {
            createFile(file);
            RandomAccessFile randomFile = new RandomAccessFile(file, "");
            try {
                randomFile.seek(offset);
                randomFile.writeLong(data);
            } finally {
                randomFile.close();
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "" + file.getAbsolutePath() + "\t" + e);
        }
    }

    // -------------------------------- String -------------------------------------

    public static String readString(File file) {
        try {
            if (file.exists() && file.isFile()) {
                RandomAccessFile randomFile = new RandomAccessFile(file, "");
                try {
                    return randomFile.readUTF();
                } finally {
                    randomFile.close();
                }
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "" + file.getAbsolutePath() + "\t" + e);
        }
        return null;
    }

    public static void writeString(File file, String data) {
        try {
            createFile(file);
            RandomAccessFile randomFile = new RandomAccessFile(file, "");
            try {
                randomFile.writeUTF(data);
            } finally {
                randomFile.close();
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "" + file.getAbsolutePath() + "\t" + e);
        }
    }

    // --------------------------------- File ----------------------------------------

    private static void createFile(final File f) throws Throwable {
        File parent = f.getParentFile();
        createFolder(parent);
    }

    private static void createFolder(final File dir) throws Throwable {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("CREATE FOLDER FAILED: " + dir.getPath());
        }
    }
}
