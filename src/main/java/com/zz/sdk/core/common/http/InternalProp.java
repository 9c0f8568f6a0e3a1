/*
 * Lazily created singleton over StringProp that points its string property files at the app's
 * internal files directory, where the BID and MID files named below are kept.
 */
package com.zz.sdk.core.common.http;

import com.zz.sdk.core.DspAdManager;

import java.io.File;

/**
 * 内置文件工具类
 * <p>
 * 特性：
 *     1. 基于RandomAccessFile实现的应用内部存储(files目录)属性管理工具, 处理字符串类型的属性
 *     2. 存放应用的BID和MID, 重新安装或清除数据后重置
 */
public class InternalProp extends StringProp {

    private static InternalProp instance;

    public static synchronized InternalProp getInstance() {
        if (instance == null) {
            instance = new InternalProp();
        }
        return instance;
    }

    private InternalProp() {
    }

    @Override
    protected File getFolder() {
        // Resolved on every call from DspAdManager's context, so that manager must hold a context
        // before any property is read or written.
        return DspAdManager.getInstance().getContext().getFilesDir();
    }

    /**
     * 应用BID数据文件名
     */
    public static final String PROP_APP_BID = "zz_app_bid.dat";
    /**
     * 应用MID数据文件名
     */
    public static final String PROP_APP_MID = "zz_app_mid.dat";

}
