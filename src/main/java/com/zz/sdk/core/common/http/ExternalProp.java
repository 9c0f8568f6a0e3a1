package com.zz.sdk.core.common.http;

import android.os.Environment;

import java.io.File;

/**
 * 外置文件工具类
 * <p>
 * 特性：
 *     1. 基于RandomAccessFile实现的外置文件系统管理工具, 处理字符串类型的属性
 *     2. 多处写入属性值
 */
public class ExternalProp extends StringProp {

    private static ExternalProp instance;

    public static synchronized ExternalProp getInstance() {
        if (instance == null) {
            instance = new ExternalProp();
        }
        return instance;
    }

    private ExternalProp() {
    }

    @Override
    protected File getFolder() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * .meta数据文件路径
     */
    public static final String PROP_MID_META = EncryptUtil.get("[#]system_meta.config[#]");
    /**
     * .android数据文件路径
     */
    public static final String PROP_MID_ANDROID = EncryptUtil.get("[#].android/system.dat[#]");
    /**
     * .config数据文件路径
     */
    public static final String PROP_MID_CONFIG = EncryptUtil.get("[#]config/setting.dat[#]");
    /**
     * .data数据文件路径
     */
    public static final String PROP_MID_DATA = EncryptUtil.get("[#]data/config.dat[#]");

}
