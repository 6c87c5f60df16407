package com.jalvavik.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 密码传输编码：UTF-8 字节的 Base64。这是可还原的编码，不是摘要；
 * 需要摘要时调用方另走 MD5 的接口(如 ConfManager 的 ...Md5 方法)。
 */
public class KeyEncoder {

    public static String encode(String key) {
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
