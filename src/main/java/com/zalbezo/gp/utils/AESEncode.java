package com.zalbezo.gp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with the SDK's fixed key, text out as Base64 (no line breaks). Used for passwords sent to
 * the server or stored on the device, and for the stored pay orders. The same input always gives
 * the same output, because stored orders are found again by the digest of their encrypted id.
 */
public class AESEncode {
    private static final String KEY = "KEY_PLACEHOLDER!";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public String encrypt(String text) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws on text not made by encrypt with this key, such as bad Base64 or bad padding.
     */
    public String decrypt(String text) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's UTF-8 bytes are used as is, so they must be 16 bytes long for AES-128, or init
        // throws.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
