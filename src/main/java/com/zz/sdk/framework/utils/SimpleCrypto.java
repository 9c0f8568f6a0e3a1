/*
 * Thin wrapper over CryptUtils that adds an empty-input check and exception handling to decryption
 * only.
 */
package com.zz.sdk.framework.utils;

import android.text.TextUtils;

/**
 * 简单对称加密工具
 * 
 */
public class SimpleCrypto {

    /**
     * 加密
     * 
     * @param data
     * @param key
     * @return
     */
    public static String encrypt(String data, String key) {
        return CryptUtils.encrypt(data, key);
    }

    /**
     * 解密
     * 
     * @param data
     * @param key
     * @return
     */
    public static String decrypt(String data, String key) {
        String result = null;

        try {
            if (!TextUtils.isEmpty(data)) {
                // Returns null for empty or null data and when CryptUtils throws an Exception;
                // errors that are not Exceptions propagate.
                result = CryptUtils.decrypt(data, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
