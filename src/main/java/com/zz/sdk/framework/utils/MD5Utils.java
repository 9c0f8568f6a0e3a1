/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the digest as lowercase hex.
 */
package com.zz.sdk.framework.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 字符串MD5工具类
 */
public class MD5Utils {

    /**
     * 计算字符串(UTF-8)的MD5值
     *
     * @param content
     * @return 32位小写十六进制字符串, 出错时为""
     */
    public static String encode(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(content.getBytes("UTF-8"));
            // Signum 1 makes the 16-byte digest a non-negative number, and %032x pads leading
            // zeros so the result is always exactly 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>计算MD5异常.", e);
        }
        return "";
    }
}
