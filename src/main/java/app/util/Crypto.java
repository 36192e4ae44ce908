/*
 * The MD5 digest turns any key text into 16 bytes, giving AES a 128-bit key in ECB mode with PKCS5
 * padding. Equal text and key always give equal output; for example, five bytes of text fill one
 * block and 24 Base64 characters. Failures propagate as checked exceptions.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the signaling sign: AES over the text with a key digested from the given key, Base64
 * without line breaks.
 */
public final class Crypto {

    public static String encrypt(String plain, String key) throws Exception {
        byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
