/*
 * Encrypts and decrypts whole byte arrays with AES in ECB mode with PKCS7 padding, using one of
 * two fixed 16-byte arrays as the key. The one-argument encrypt and decrypt pick the array from
 * the static cryptoVersion, so data must be decrypted under the same version it was encrypted
 * with.
 */
package com.elvavia.android2.Utils.Video;

import android.content.Context;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static final String AES_MODE = "AES/ECB/PKCS7Padding";
    private static KeyStore keyStore;
    public static int cryptoVersion = 0;
    public static int updatedCryptoVersion = 1;
    public static final byte[] iv = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final byte[] newIv = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
            0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10};
    private static Context context;

    public static byte[] encrypt(byte[] clear) throws Exception {
        return encrypt(clear, getCurrentIv());
    }

    /**
     * The iv argument becomes the AES key itself, and each call builds its own Cipher. Padding
     * rounds the output up to whole 16-byte blocks, so 32 bytes in give 48 out.
     */
    public static byte[] encrypt(byte[] clear, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        SecretKeySpec skeySpec = new SecretKeySpec(iv, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    public static byte[] decrypt(byte[] encrypted) throws Exception {
        return decrypt(encrypted, getCurrentIv());
    }

    /**
     * A cryptoVersion of 0 selects iv, and any other value selects newIv.
     */
    private static byte[] getCurrentIv() {
        if (cryptoVersion == 0)
            return iv;
        return newIv;
    }

    public static byte[] decrypt(byte[] encrypted, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        SecretKeySpec skeySpec = new SecretKeySpec(iv, "AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }
}
