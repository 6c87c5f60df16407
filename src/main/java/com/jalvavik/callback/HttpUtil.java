/*
 * Static helpers for plain HTTP: open a connection with shared settings, read a success or error
 * body into one string, log an error body, and make a random multipart boundary. UploadTask uses
 * them to open its POST, read the reply and separate its form parts.
 */
package com.jalvavik.callback;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

class HttpUtil {

    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Caching is off, Keep-Alive is requested, and one timeout value in milliseconds governs both
     * connecting and reading; the connection is returned unconnected, so the caller still sets
     * method and headers.
     */
    public static HttpURLConnection openConnection(String urlString, int timeout) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }

    public static String readResponse(HttpURLConnection connection) throws IOException {
        InputStream inputStream = connection.getInputStream();
        return readStream(inputStream);
    }

    /**
     * getErrorStream gives null when the server sent no error body, and readStream then returns
     * null.
     */
    public static String readErrorResponse(HttpURLConnection connection) {
        InputStream errorStream = connection.getErrorStream();
        return readStream(errorStream);
    }

    /**
     * Lines are joined with their line breaks removed, so "a\nb" comes back as "ab". Any read
     * failure returns null, even after part of the body was read, and the reader is closed in
     * every case.
     */
    public static String readStream(InputStream stream) {
        String result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder sb = new StringBuilder();
            String temp;

            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            result = sb.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return result;
        } finally {
            com.jalvavik.net.http.HttpUtil.closeQuietly(reader);
        }
        return result;
    }

    public static void logError(HttpURLConnection connection) {
        String error = readErrorResponse(connection);
        LogUtils.logError(error);
    }

    public static String randomBoundary() {
        final StringBuilder buffer = new StringBuilder();
        final Random rand = new Random();
        final int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            // Each character is picked uniformly from the 64 in BOUNDARY_CHARS.
            buffer.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return buffer.toString();
    }
}
