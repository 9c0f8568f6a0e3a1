/*
 * Reports storage state: free space on external and data storage as raw bytes or a formatted
 * string, whether external storage is mounted, and the external storage path.
 */
package com.zz.sdk.framework.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class SDCardUtils {
    
    /**
     * 获取sd卡剩余存储空间
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getSDAvailableSize(Context context) {
        
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        // Both counts are held as long before multiplying, so large cards do not overflow int. For
        // example, 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000 bytes, above int's
        // maximum of 2,147,483,647.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
        
    }
    
    /**
     * 获取外部存储如sdcard的空闲空间;若无则为0
     * @return
     */
    public static long getAvailableExtSpace() {
        File file = Environment.getExternalStorageDirectory();
        
        if (file != null) {
            // getFreeSpace returns 0 when the path names no partition, so callers see 0 in that
            // case as well as for a full volume.
            return file.getFreeSpace();
        }
        return 0;
    }
    
    /**
     * 获取data空闲空间;若无则为0
     * @return
     */
    public static long getAvailableDataSpace() {
        File file = Environment.getDataDirectory();
        
        if (file != null) {
            return file.getFreeSpace();
        }
        
        return 0;
    }
    
    /**
     * 判断是否安装sd卡
     * @return
     */
    public static boolean isSDCardAvailable() {
        
        boolean isSDCardExist = false;
        
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        boolean isSDCardExist_ = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        
        if (isSDCardExist_) {
            isSDCardExist = true;
        }
        return isSDCardExist;
    }
    
    /**
     * 获取 SDCard 路径
     * @return 返回“”，表示catch住异常
     */
    public static String getSDCardPath() {
        String sdCardPath = "";
        try {
            
            sdCardPath = Environment.getExternalStorageDirectory().getPath();
            
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        
        return sdCardPath;
    }
}
