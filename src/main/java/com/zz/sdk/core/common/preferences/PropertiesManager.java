/*
 * Keeps key/value pairs in a java.util.Properties file named "zz_dsp" in the app's internal files
 * directory, separate from the SharedPreferences file of the same name. getInstance must be called
 * first: it creates the singleton and loads the file once. The static getValue and putValue work
 * only through an existing instance. Each put updates memory and then rewrites the whole file.
 */
package com.zz.sdk.core.common.preferences;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.framework.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties存取管理
 */
public class PropertiesManager {

    /**
     * 保存文件名
     */
    public static final String FILE_NAME = "zz_dsp";

    private static volatile PropertiesManager sInstance;

    private Properties mProperties;

    private PropertiesManager() {
    }

    public static PropertiesManager getInstance() {
        if (null == sInstance) {
            synchronized (PropertiesManager.class) {
                if (null == sInstance) {
                    sInstance = new PropertiesManager();
                }
            }
        }
        if (null != sInstance) {
            sInstance.init();
        }

        return sInstance;
    }

    public static Object getValue(String key) {
        // Returns null until getInstance has run.
        return sInstance != null ? sInstance.mProperties.get(key) : null;
    }

    public static boolean putValue(String key, Object value) {
        boolean isOk = false;
        // Without an instance nothing is stored, and false is returned.
        if (sInstance == null) {

        } else {
            FileWriter fileWriter = null;
            try {
                sInstance.mProperties.put(key, value);
                // The whole property set is rewritten on each put.
                fileWriter = new FileWriter(getFile());
                sInstance.mProperties.store(fileWriter, null);
                isOk = true;

            } catch (IOException e) {
                // NOOP

            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();

                    } catch (Exception e) {
                        // NOOP
                    }
                }
            }
        }

        return isOk;
    }

    /**
     * 保存文件: 应用内部存储(files目录)下的{@link #FILE_NAME}
     */
    private static File getFile() {
        // The directory is resolved again on each call through DspAdManager's current Context.
        return new File(DspAdManager.getInstance().getContext().getFilesDir(), FILE_NAME);
    }

    private void init() {
        if (mProperties == null) {
            // The Properties object is created before loading, so a missing or unreadable file
            // leaves an empty but usable set instead of null.
            mProperties = new Properties();
            try {
                InputStream inputStream = new FileInputStream(getFile());
                mProperties.load(inputStream);

            } catch (Throwable e) {
                LogUtils.u("DSP", "<文件>从Properties中读取数据异常.", e);
            }
        }
    }
}
