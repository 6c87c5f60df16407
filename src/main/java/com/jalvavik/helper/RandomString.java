/*
 * Produces random strings from a 64-character alphabet of '-', '_', digits and both letter cases,
 * either of random length or of a given length, using a new java.util.Random on each call.
 */
package com.jalvavik.helper;

import java.util.Random;

/**
 * 随机字符串
 */
public class RandomString {
    private static final char[] ALPHABET = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**随机字符串，30 ~ 40的长度*/
    public static String randomString() {
        StringBuilder builder = new StringBuilder();
        Random rand = new Random();
        // nextInt(11) returns 0 to 10, so lengths run from 30 to 40 inclusive.
        int tot = rand.nextInt(11) + 30;
        for(int i = 0; i < tot; i++){
            builder.append(ALPHABET[rand.nextInt(ALPHABET.length)]);
        }
        return builder.toString();
    }

    /**指定长度的随机字符串*/
    public static String randomStringOfLength(int length) {
        Random rand = new Random();
        StringBuilder builder = new StringBuilder();
        // A length of zero or less skips the loop and returns an empty string.
        for(int i = 0; i < length; i++){
            builder.append(ALPHABET[rand.nextInt(ALPHABET.length)]);
        }
        return builder.toString();
    }

}
