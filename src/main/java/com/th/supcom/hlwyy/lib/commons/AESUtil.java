/*
 * Symmetric string encryption helper. The seed string is hashed with SHA-256 into a 32-byte AES
 * key, and the UTF-8 text is encrypted with AES in ECB mode with PKCS5 padding and returned as
 * Base64. decrypt reverses each step and only recovers the text when given the same seed.
 */
package com.th.supcom.hlwyy.lib.commons;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 */
public final class AESUtil {
    private static final String CHARSET = "UTF-8";
    private static final String HASH_ALGORITHM = "SHA-256";
    private static final String AES_MODE = "AES/ECB/PKCS5Padding";

    public static String encrypt(String cleartext, String seed) throws Exception {
        SecretKeySpec secretKeySpec = generateKey(seed);
        byte[] result = encrypt(cleartext.getBytes(CHARSET), secretKeySpec);

        // NO_WRAP keeps the output on one line. For example, 5 bytes of text pad to one 16-byte
        // block, which becomes 24 Base64 characters, and 16 bytes of text gain a full extra
        // padding block and become 32 bytes.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    private static byte[] encrypt(byte[] clearBytes, SecretKeySpec secretKeySpec) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        return cipher.doFinal(clearBytes);
    }

    public static String decrypt(String encrypted, String seed) throws Exception {
        SecretKeySpec secretKeySpec = generateKey(seed);
        // The input must be the single-line Base64 that encrypt produces; with a different seed,
        // doFinal usually fails on padding and throws.
        byte[] encryptedBytes = Base64.decode(encrypted, Base64.NO_WRAP);
        byte[] result = decrypt(encryptedBytes, secretKeySpec);

        return new String(result, CHARSET);
    }

    private static byte[] decrypt(byte[] encryptedBytes, SecretKeySpec secretKeySpec) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        return cipher.doFinal(encryptedBytes);
    }

    private static SecretKeySpec generateKey(String seed) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
        byte[] bytes = seed.getBytes(CHARSET);
        digest.update(bytes, 0, bytes.length);
        // The 32-byte SHA-256 digest gives an AES-256 key, and the same seed always yields the
        // same key, so no key needs to be stored.
        byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");
    }

    private AESUtil(){}
}
