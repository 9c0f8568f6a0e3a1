package com.zz.sdk.framework.utils;

/**
 * 对称加解密工具: 使用{@link SecurityUtils}中的DES算法, 密文为Base64字符串.
 */
public class CryptUtils {

    /**
     * 加密
     *
     * @param data 明文
     * @param key  密钥
     * @return 密文, 失败时为""
     */
    public static String encrypt(String data, String key) {
        // The argument order flips here, because SecurityUtils takes the key first.
        return SecurityUtils.encryptDES(key, data);
    }

    /**
     * 解密
     *
     * @param data 密文
     * @param key  密钥
     * @return 明文, 失败时为""
     */
    public static String decrypt(String data, String key) {
        // Uses the same key-first order as encrypt.
        return SecurityUtils.decryptDES(key, data);
    }
}
