package com.quanelin.fitness.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the card fields before they are sent: AES-256-CBC with the SHA-256 of the password as
 * key, a random IV in front of the cipher text, all in Base64.
 */
public class AES {
    public static String encrypt(String text, String password) {
        try {
            // SHA-256 turns a password of any length into the 32-byte key AES-256 needs.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            // A fresh IV per call, so equal texts encrypt differently.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // A 5-byte text pads to 16 bytes; with the IV that is 32 bytes, or 44 Base64
            // characters.
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, a null argument included, comes out unchecked.
            throw new IllegalStateException(e);
        }
    }
}
