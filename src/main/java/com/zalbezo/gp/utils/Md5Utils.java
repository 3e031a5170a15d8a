/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each digest byte as two hex digits;
 * md5Sign and getSign concatenate their inputs with no separator first.
 */
package com.zalbezo.gp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters: of one string, and the signs that join their parts
 * in order before hashing.
 */
public class Md5Utils {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte such as -1 print as ff instead of
                // ffffffff, and %02x pads 10 to 0a, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5Sign(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            // With no separator, ("12","3") and ("1","23") give the same sign, and a null part
            // appends the text "null".
            text.append(part);
        }
        return md5(text.toString());
    }

    public static String getSign(String gameId, String uid) {
        return md5Sign(gameId, uid);
    }
}
