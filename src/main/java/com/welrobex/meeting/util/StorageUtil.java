/*
 * Static helpers for external storage state and paths, file existence and size, directory creation
 * and clearing, human-readable sizes, and text width that counts characters above 0xFF as two.
 * Each method stands alone, and none keeps state.
 */
package com.welrobex.meeting.util;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * 存储系统工具类
 */
public class StorageUtil {

    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 文件大小字符串转换
     *
     * @param usableSpace 文件大小,单位byte
     * @return 格式化后的大小
     */
    public static String formatFileSize(long usableSpace) {
        String strSpace = "0";
        // Zero and negative sizes return "0" with no unit.
        if (usableSpace > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            float spaceValue = (float) usableSpace / 1024f;
            // 1536 bytes gives "1.5K" and 1,572,864 gives "1.5M". "##.##" keeps at most two
            // decimals and drops trailing zeros, and there is no unit above M.
            if (spaceValue >= 1024f) {
                strSpace = decimalFormat.format(spaceValue / 1024f) + "M";
            } else {
                strSpace = decimalFormat.format(spaceValue) + "K";
            }
        }
        return strSpace;
    }

    /**
     * 获取文件大小
     *
     * @param filePath 文件路径
     * @return 文件大小
     */
    public static long getFileLength(String filePath) {
        long length = 0;
        File file = new File(filePath);
        // A missing path gives 0, the same as an empty file.
        if ((file != null) && file.exists()) {
            length = file.length();
        }
        return length;
    }

    /**
     * 判断扩展存储是否可用
     *
     * @return true可用
     */
    public static boolean isSdCardMounted() {
        String sDCardStatus = Environment.getExternalStorageState();
        DebugLog.debug("sDCardStatus" + sDCardStatus);
        boolean status = sDCardStatus.equals(Environment.MEDIA_MOUNTED);
        return status;
    }

    /**
     * 如果目录不存在,则创建
     *
     * @param path 获取创建目录全路径
     */
    public static void createDirIfMissing(String path) {
        // mkdirs also creates any missing parent folders; its result is not checked.
        if (null != path && !path.isEmpty()) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 清理目录下的所有文件
     *
     * @param filePath 目录
     */
    public static void clearDirFiles(String filePath) {
        File dir = new File(filePath);
        if (dir != null && dir.isDirectory()) {
            String[] tempList = dir.list();
            File temp = null;
            for (int i = 0; i < tempList.length; i++) {
                // Child names are appended without a separator, so filePath must end with one, as
                // in "/x/tmp/"; subdirectories are left alone.
                temp = new File(filePath + tempList[i]);
                if (temp.isFile() && temp.exists()) {
                    temp.delete();
                }

            }
        }

    }

    /**
     * 判断字符串是否存在宽字符，并将宽字符统一计算成两个，返回整个字符串大小
     *
     * @param text
     * @return
     */
    public static int getDisplayWidth(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            // Each UTF-16 unit is visited, so a character outside the BMP counts 4, because both
            // halves of its surrogate pair exceed 255.
            int charCode = Character.codePointAt(text, i);
            if (charCode >= 0 && charCode <= 255)
                count++;
            else
                count += 2;
        }
        return count;
    }

    /**
     * 将宽字符按两个计算，返回字符串长度
     *
     * @param input
     * @return
     */
    public static int countWideChars(String input) {
        // Replaces each char above 0xFF with two asterisks and measures the result, so "a中"
        // becomes "a**" with length 3.
        return input.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    /**
     * 返回指定字符串在指定编码集情况下的字节长度
     *
     * @param input
     * @param encoding
     * @return
     * @throws UnsupportedEncodingException
     */
    public static int getByteLength(String input, String encoding) throws UnsupportedEncodingException {
        // Throws UnsupportedEncodingException for an encoding name the runtime does not support.
        return input.getBytes(encoding).length;
    }


    /**
     * 判断文件是否存在
     *
     * @param filePath
     * @return true 存在
     */
    public static boolean isFileExists(String filePath) {
        boolean exists = false;
        // A null or empty path reports false without touching the file system.
        if (null != filePath && !filePath.isEmpty()) {
            File file = new File(filePath);
            exists = file.exists();
        }

        return exists;
    }


}
