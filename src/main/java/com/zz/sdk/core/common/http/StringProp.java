package com.zz.sdk.core.common.http;

import java.io.File;

/**
 * 配置管理工具
 * <p>
 * 特性：
 * 1. 提供字符串值的持久化本地存储
 * 2. 读写过程中的异常由工具内部捕获
 * <p>
 * 使用方法：
 * 1. 继承该类并实现getFolder，然后使用read和write方法来进行读写
 */
public abstract class StringProp {

    /**
     * 读取配置上的信息
     *
     * @param key 存放位置, key不能为空
     * @return 如果key存在则读取相应的数值, 如果key不存在, 则直接返回空
     */
    public synchronized String read(final String key) {
        File dir = getFolder();
        File file = new File(dir, key);

        // 开始读取文件, 并获取相应字符串值
        return RandomAccessUtil.readString(file);
    }

    /**
     * 将信息进行存储
     *
     * @param key  存放位置key, key不能为空
     * @param data 值
     */
    public synchronized void write(final String key, final String data) {
        File dir = getFolder();
        File file = new File(dir, key);
        // 开始写入文件
        RandomAccessUtil.writeString(file, data);
    }

    protected abstract File getFolder();
}
