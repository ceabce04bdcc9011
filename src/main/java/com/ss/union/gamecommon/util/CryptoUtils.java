package com.ss.union.gamecommon.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app id token: Base64 of the AES (ECB, PKCS5 padding) encrypted UTF-8 JSON.
 */
public class CryptoUtils {
    private static final String KEY = "jinxGameSdkKey16";

    public static String decrypt(String token) throws GeneralSecurityException {
        Charset utf8 = Charset.forName("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes become the AES key, so their count must be 16, 24 or 32.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(utf8), "AES"));
        // Bad Base64 throws IllegalArgumentException. A wrong key or bad padding throws
        // GeneralSecurityException.
        return new String(cipher.doFinal(Base64.decode(token, Base64.DEFAULT)), utf8);
    }
}
