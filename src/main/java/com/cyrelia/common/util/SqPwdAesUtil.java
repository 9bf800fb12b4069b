/*
 * Encrypts a password with AES under a key derived from the app key and returns Base64 text.
 */
package com.cyrelia.common.util;

import android.util.Base64;

import com.sq.sdk.tool.util.SqLogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SqPwdAesUtil {

    /**
     * AES/ECB/PKCS5Padding with the 16 bytes of MD5(appKey) as key; Base64 out, no line wrap.
     * "" when it cannot encrypt.
     */
    public static String aesEncrypt(String pwd, String appKey) {
        try {
            // MD5 gives 16 bytes, so the key is AES-128. A null appKey or pwd throws here or below
            // and ends in the catch, which returns "".
            byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // A 5-byte password pads to one 16-byte block, which encodes as 24 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            SqLogUtil.e("aesEncrypt failed: " + e);
            return "";
        }
    }
}
