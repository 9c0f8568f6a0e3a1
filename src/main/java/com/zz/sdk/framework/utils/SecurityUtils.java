/*
 * Encrypts and decrypts strings with DES under a caller-supplied key, and encrypts with an RSA
 * public key given as Base64 X.509 data. It also reverses a pair-swapped Base64 encoding.
 * Ciphertexts travel as Base64 without line breaks, and text is converted with the platform
 * default charset in both directions. The public cipher methods catch every failure and return an
 * empty string, the same value they return for empty input, so callers cannot tell the two apart.
 */
package com.zz.sdk.framework.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    public static final String PUBLIC_KEY_STRING = "";

    /**
     * 根据key创建secret密钥
     *
     * @param key
     * @return secretKey 密钥
     * @throws Exception
     */
    private static SecretKeySpec getSecretKey(String key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        // DESKeySpec uses the first 8 bytes of the key's default-charset encoding and rejects
        // shorter keys. For example, "abc" throws InvalidKeyException, which callers turn into an
        // empty result. Bytes past the eighth are ignored, so "abcdefgh1" and "abcdefgh2" give the
        // same key.
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
        factory.generateSecret(desKeySpec);
        SecretKeySpec secretKey = new SecretKeySpec(factory.generateSecret(
                desKeySpec).getEncoded(), "DES");
        return secretKey;
    }

    /**
     * 使用DES算法根据秘钥进行明文加密
     *
     * @param key
     * @param data
     * @return 返回密文
     */
    public static String encryptDES(String key, String data) {

        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data)) {
            try {
                SecretKeySpec secretKey = getSecretKey(key);

                // The transformation names only the algorithm, so mode and padding are the
                // provider's defaults; decryptDES uses the same string so the two stay matched.
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                byte[] outBytes = cipher.doFinal(data.getBytes());
                return Base64.encodeToString(outBytes, Base64.NO_WRAP);
            } catch (Throwable e) {
                LogUtils.e(LogUtils.LOG_TAG_UTILS, "DES ENCRYPT FAILED", e);
            }
        }
        return "";
    }

    /**
     * 使用DES算法根据秘钥进行密文解密
     *
     * @param key
     * @param data
     * @return 返回解密后结果
     */
    public static String decryptDES(String key, String data) {

        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data)) {
            try {
                SecretKeySpec secretKey = getSecretKey(key);

                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, secretKey);

                // The input must be Base64 text produced by encryptDES with the same key; a wrong
                // key or altered text fails in doFinal or yields garbled text.
                byte[] base64DecodeBytes = Base64.decode(data, Base64.NO_WRAP);
                byte[] inBytes = cipher.doFinal(base64DecodeBytes);

                return new String(inBytes);
            } catch (Throwable e) {
                LogUtils.e(LogUtils.LOG_TAG_UTILS, "DES DECRYPT FAILED", e);
            }
        }
        return "";
    }

    /**
     * 构建编码后的公钥
     *
     * @param publicKeyString 字符串形式的秘钥
     * @return 返回构建后的公钥
     */
    private static PublicKey decodePublicKey(String publicKeyString)
            throws Exception {
        // The key string must be Base64 of an X.509 SubjectPublicKeyInfo structure; other data
        // makes generatePublic throw.
        byte[] base64DecodeKey = Base64.decode(publicKeyString, Base64.NO_WRAP);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(
                base64DecodeKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        return keyFactory.generatePublic(x509KeySpec);
    }

    /**
     * 使用RSA算法进行加密。
     *
     * @param publicKeyString RSA算法的公钥
     * @param data            要加密的数据
     * @return 返回加密后的数据
     */
    public static String encryptRSA(String publicKeyString, String data) {

        if (!TextUtils.isEmpty(publicKeyString)
                && !TextUtils.isEmpty(data)) {
            try {
                PublicKey publicKey = decodePublicKey(publicKeyString);

                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // RSA encrypts a single block, so data longer than the key size allows, less
                // padding overhead, makes doFinal throw and the method return an empty string.
                byte[] outBytes = cipher.doFinal(data.getBytes());
                return Base64.encodeToString(outBytes, Base64.NO_WRAP);
            } catch (Throwable e) {
                LogUtils.e(LogUtils.LOG_TAG_UTILS, "RSA ENCRYPT FAILED", e);
            }
        }

        return "";
    }

    // -----------面具加密算法----------------------

    /**
     * 解密,需要和上传加密匹配
     *
     * @param encBase64String
     * @return
     */
    public static String decode64(String encBase64String) {
        String ret = "";
        if (!TextUtils.isEmpty(encBase64String)) {
            // The input is first un-swapped with toObscure64, which is its own inverse, then
            // Base64-decoded. Malformed Base64 throws IllegalArgumentException out of this method,
            // since nothing here catches it.
            byte[] decBase64 = Base64.decode(SecurityUtils
                    .toObscure64(encBase64String), Base64.NO_WRAP);
            String decInvert = new String(decBase64);
            // The decoded text must be longer than two characters, start with character code 2 and
            // end with code 3. Those two characters are stripped; any other text yields an empty
            // string.
            if (decInvert.length() > 2 && decInvert.charAt(0) == 2
                    && decInvert.charAt(decInvert.length() - 1) == 3) {
                ret = decInvert.substring(1, decInvert.length() - 1);
            }
        }
        return ret;
    }

    /**
     * 相邻两个字符两两交换位置
     *
     * @param secretStr
     * @return
     */
    public static String toObscure64(String secretStr) {
        String ret = "";
        if (!TextUtils.isEmpty(secretStr)) {
            StringBuilder sb = new StringBuilder();
            int i = 1, len = secretStr.length();
            // Swaps each pair. For "abcde": i=1 gives "ba", i=3 gives "dc", then i=5 ends the loop
            // and the leftover "e" is appended, producing "badce". For "abcd" the loop ends with
            // i-1 = 4, equal to len, so nothing is added and the result is "badc".
            for (; i < len; i += 2) {
                sb.append(secretStr.charAt(i)).append(secretStr.charAt(i - 1));
            }
            // 最后如果i-1为最后的字符,则进行事先补充
            if (i - 1 < len) {
                sb.append(secretStr.charAt(len - 1));
            }
            ret = sb.toString();
        }
        return ret;
    }
}
