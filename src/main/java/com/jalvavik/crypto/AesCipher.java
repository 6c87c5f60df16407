package com.jalvavik.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(ECB/PKCS5Padding)加解密字符串，密文为 Base64。密钥取 key 的 UTF-8 字节，补零或截断到 16 字节。
 */
public class AesCipher {
    private final SecretKeySpec keySpec;

    public AesCipher(String key) {
        byte[] bytes = new byte[16];
        byte[] src = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, bytes, 0, Math.min(src.length, bytes.length));
        keySpec = new SecretKeySpec(bytes, "AES");
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encryptString(String text) {
        return encrypt(text);
    }

    public String decrypt(String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] out = cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
