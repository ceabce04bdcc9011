/*
 * Turns bytes into the lowercase hex form of their MD5 digest.
 */
package com.ss.union.gamecommon.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The MD5 of the bytes as lowercase hex. */
    public static String digest(byte[] bytes) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);
            char[] out = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                // Each byte becomes two characters, high nibble first, and the & 0xf drops the
                // sign bits the shift carries in: byte -1 (0xff) gives "ff". The 16 digest bytes
                // therefore give 32 characters.
                out[i * 2] = HEX[(md5[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[md5[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Null comes back only when the platform has no MD5 provider.
            return null;
        }
    }
}
