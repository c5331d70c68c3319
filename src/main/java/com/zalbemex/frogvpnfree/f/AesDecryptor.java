/*
 * Decrypts a Base64 string whose first 16 bytes are the CBC IV and whose remainder is AES
 * ciphertext, with the key derived from a passphrase. decrypt decodes the input, hashes the UTF-8
 * secret with SHA-256 to get the key, splits off the IV, runs AES/CBC/PKCS5Padding and returns the
 * plaintext as UTF-8. The static key field is overwritten by every decrypt call.
 */
package com.zalbemex.frogvpnfree.f;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class AesDecryptor {
    private static final String TAG = "a";

    private static byte[] key;
    private static byte[] iv =  new byte[16];

    public AesDecryptor() {
        SecureRandom r = new SecureRandom();
        byte[] b = new byte[16];
        r.nextBytes(b);
        iv = b;
    }

    public String decrypt(String encrypted, String secret) throws
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException,
            ClassNotFoundException,
            IOException {

        byte[] encryptedText = Base64.decode(encrypted, Base64.DEFAULT);

        key = secret.getBytes("UTF-8");
        Log.d(TAG, "Long KEY: " + key.length);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(key);
        // Hashing turns a secret of any length into exactly 32 bytes, which selects AES-256; a
        // 10-character ASCII secret becomes 10 bytes here, then 32.
        key = sha256.digest();
        Log.d(TAG, "Long KEY: " + key.length);

        // The IV is sent as the first block of the payload. A decoded payload of 48 bytes gives a
        // 16-byte IV and 32 bytes of ciphertext, which is two AES blocks.
        byte[] iv_ = Arrays.copyOfRange(encryptedText, 0, 16);
        Log.d(TAG, "IV: " + new String(iv_));

        encryptedText = Arrays.copyOfRange(encryptedText, 16, encryptedText.length);

        IvParameterSpec ivSpec = new IvParameterSpec(iv_);
        SecretKeySpec key_ = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key_, ivSpec);
        // A wrong secret or altered data usually shows up here as a BadPaddingException, because
        // the padding check on the last block fails.
        byte[] original = cipher.doFinal(encryptedText);

        return new String(original, "UTF-8");
    }
}
