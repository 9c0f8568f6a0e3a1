package com.prisanex.ccas.util;

import android.util.Base64;

import com.zz.sdk.core.common.http.IdentityManager;
import com.zz.sdk.framework.utils.MD5Utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers: MD5 digests (file names, password hashes), AES for the saved user, random ids.
 */
public class StringUtils {

    /**
     * Key length decides the AES variant: a 32-character MD5 hex key gives 32 bytes, so AES-256.
     * Other lengths throw.
     */
    public static final String TAG = "StringUtils";

    private static final String AES_MODE = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String encryptByMD5(String data) {
        return MD5Utils.encode(data);
    }

    /**
     * Encrypts with AES, the key being the UTF-8 bytes of key (16, 24 or 32 of them, e.g. an MD5
     * hex string). Returns Base64 of a random IV followed by the cipher text.
     */
    public static String encryptByAES(String data, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV per call means the same text encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        // Layout is 16 IV bytes, then the cipher text. A 5-byte input pads to 16, so the result is
        // 32 bytes, or 44 Base64 characters.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Reverses encryptByAES with the same key; a wrong key or damaged text throws.
     */
    public static String decryptByAES(String data, String key) throws Exception {
        byte[] input = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(input, 0, IV_LENGTH));
        return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), "UTF-8");
    }

    /**
     * A random UUID without dashes, e.g. for a new guest user.
     */
    public static String randomUUID() {
        return IdentityManager.randomUUID();
    }
}
