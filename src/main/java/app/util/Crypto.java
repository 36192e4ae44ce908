package app.util;

import com.lanlatra.basic.util.EncryptUtils;

/**
 * Encrypts the signaling sign with the app's one AES/Base64 helper.
 */
public final class Crypto {

    public static String encrypt(String plain, String key) {
        return EncryptUtils.encrypt(plain, key);
    }
}
