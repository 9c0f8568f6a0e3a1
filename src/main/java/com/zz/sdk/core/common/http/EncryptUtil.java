package com.zz.sdk.core.common.http;

import android.util.Base64;

import com.zz.sdk.framework.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    private static final String LOCAL_KEY = "123456";

    public static String get(String val) {
        StringBuffer sb = new StringBuffer();
        val = val.replaceAll("", "");
        val = val.replaceAll("", "");
        Pattern patternC = Pattern.compile("");
        Matcher matcherC = patternC.matcher(val);
        while (matcherC.find()) {
            String cipher = matcherC.group(1);
            matcherC.appendReplacement(sb, decrypt(cipher));
        }
        matcherC.appendTail(sb);
        return sb.toString();
    }

    private static String decrypt(String cipher) {
        return decryptDES(EncryptUtil.LOCAL_KEY, cipher.substring(1, cipher.length()));
    }

    public static String decryptDES(String key, String src) {
        String originOutput = "";
        try {
            SecretKeySpec secretKey = getSecretKey(key);
            Cipher localCipher = Cipher.getInstance("DES");
            localCipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] originAfterDecrypt = localCipher.doFinal(Base64.decode(src,Base64.NO_WRAP));
            originOutput = new String(originAfterDecrypt);
        } catch (Throwable e) {
            LogUtils.e("", "", e);
        }
        return originOutput;
    }

    private static SecretKeySpec getSecretKey(final String secret) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        DESKeySpec keySpec = new DESKeySpec(secret.getBytes());
        keyFactory.generateSecret(keySpec);
        return new SecretKeySpec(keyFactory.generateSecret(keySpec).getEncoded(), "DES");
    }

}
