/*
 * Encrypts and decrypts strings with AES under one fixed key built from KEY. The text becomes
 * UTF-8 bytes, passes through the cipher and comes out as Android Base64. decrypt runs the same
 * steps in reverse, so it accepts only encrypt output made with the same key.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    private static final String ALGORITHM = "AES";
    private static final String KEY = "YOUR_AES_KEY_16B"; // Must be 16 chars for AES-128

    public static String encrypt(String data) throws Exception {
        Key key = generateKey();
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encryptedBytes = cipher.doFinal(data.getBytes("utf-8"));
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    public static String decrypt(String encryptedData) throws Exception {
        Key key = generateKey();
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
        return new String(decryptedBytes, "utf-8");
    }

    private static Key generateKey() {
        // KEY.getBytes() uses the platform default charset; the resulting byte length must be 16,
        // 24 or 32, or cipher.init throws.
        return new SecretKeySpec(KEY.getBytes(), ALGORITHM);
    }
}
