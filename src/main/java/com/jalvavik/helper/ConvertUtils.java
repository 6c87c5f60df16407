package com.jalvavik.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 类型转换.
 */
public class ConvertUtils {

    /**
     * 图片资源转换为字节数组.
     *
     * @param bitmap 位图
     * @param options 压缩质量(0,100)
     * @param type 格式
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int options, Bitmap.CompressFormat type) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(type, options, baos);
        byte[] buffer = baos.toByteArray();
        if (baos != null) {
            try {
                baos.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return buffer;
    }

    /**
     * 字节数组转换为位图.
     *
     * @param array 二进制数组
     */
    public static Bitmap bytesToBitmap(byte[] array) {
        // A null array throws on array.length. Bytes that cannot be decoded return null from
        // BitmapFactory.
        Bitmap bMap = BitmapFactory.decodeByteArray(array, 0, array.length);
        return bMap;
    }

    /**
     * 格式化带有逗号的字符串，输出正确的数字格式.
     *
     * @param textnum 数字
     * @param pattern 格式字符串
     * @return 字符串
     */
    public static String formatNumber(String textnum, String pattern) {
        // Commas are stripped before parsing, so "1,234.5" with "#,##0.00" gives "1,234.50". Empty
        // or unparseable text is formatted as 0.
        double num = parseNumber(textnum);
        return formatNumber(num, pattern);
    }

    /**
     * 对double数字进行字符串格式输出.
     *
     * @param num 数字
     * @param pattern String格式
     * @return 字符串
     */
    public static String formatNumber(double num, String pattern) {
        // Stays null when DecimalFormat rejects the pattern.
        String numStr = null;
        try {
            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            numStr = decimalFormat.format(num);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return numStr;
    }

    /**
     * return decimals's number with given decimal place.
     *
     * @param num the number to format.
     * @param decimalPlaces number of decimal places
     */
    public static String formatDecimals(double num, int decimalPlaces) {
        // decimalPlaces 2 builds "#0.00", so 3.14159 gives "3.14" and 0.5 gives "0.50". Zero or
        // negative places give "#", rounding to a whole number. DecimalFormat rounds half-even by
        // default.
        String decimalFormat = "#";
        if (decimalPlaces > 0) {
            decimalFormat = "#0.";
            for (int i = 0; i < decimalPlaces; i++) {
                decimalFormat += "0";
            }
        }
        return formatNumber(num, decimalFormat);
    }

    /**
     * 消除数字不必要的0，保留数字0.
     *
     * @param num double数字
     * @return 字符串
     */
    public static String stripZeroDecimal(double num) {
        // Works on Double.toString output. 12.0 gives "12", 12.5 stays "12.5", 0.0 gives "0".
        String num0 = num + "";
        try {
            String decimals = num0.substring(num0.indexOf(".") + 1);
            if (!TextUtils.isEmpty(decimals) && !decimals.contains("E")
                    && Double.parseDouble(decimals) == 0.0) {
                num0 = num0.substring(0, num0.indexOf("."));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return num0;
    }

    /**
     * 消除数字不必要的0，保留数字0.
     *
     * @param num 数字
     */
    public static String stripZeroDecimal(String num) {
        double num1 = parseNumber(num);
        return stripZeroDecimal(num1);
    }

    /**
     * 对数字保留指定位数的小数.
     *
     * @param num 数字
     * @param pos 保留几位
     * @return 保留后的数字
     */
    public static double roundTo(double num, int pos) {
        try {
            // pos 2: 3.14159 * 100 = 314.159, rounded to 314, then / 100 = 3.14. A negative pos
            // rounds to tens: pos -1 turns 1234 into 1230.
            double p = Math.pow(10, pos);
            double res = Math.round(num * p) / p;
            return res;
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.info("类型转换失败");
            return num;
        }
    }

    /**
     * 对数字保留指定位数的小数（向上取整）.
     *
     * @param num 数字
     * @param pos 保留几位
     * @return 保留后的数字
     */
    public static double ceilTo(double num, int pos) {
        try {
            double p = Math.pow(10, pos);
            // pos 2: 1.231 becomes 1.24. Negative values move toward zero: -1.239 becomes -1.23.
            double res = Math.ceil(num * p) / p;
            return res;
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.info("类型转换失败");
            return num;
        }
    }

    /**
     * 对数字保留指定位数的小数（不做四舍五入）.
     *
     * @param num 数字
     * @param pos 保留几位
     * @return 保留后的数字
     */
    public static double floorTo(double num, int pos) {
        try {
            double p = Math.pow(10, pos);
            // pos 2: 1.239 becomes 1.23. Negative values move away from zero: -1.231 becomes
            // -1.24.
            double res = Math.floor(num * p) / p;
            return res;
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.info("类型转换失败");
            return num;
        }
    }

    /**
     * parse number to double from string input.
     * @param number string to parse
     */
    public static double parseNumber(String number) {
        // Null, empty and unparseable input all yield 0.0, so callers cannot tell them apart from
        // a real zero.
        double num = 0.0;
        if (!TextUtils.isEmpty(number)) {
            try {
                num = Double.parseDouble(number.replace(",", ""));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return num;
    }

    /**
     * round decimal to given decimals.
     *
     * @param num string type float
     * @param decimalPlaces size of result to round to
     */
    public static double roundStringTo(String num, int decimalPlaces) {
        // Round trip through text: "1,234.567" with 2 places gives 1234.57.
        return parseNumber(formatDecimals(parseNumber(num), decimalPlaces));
    }

    /**
     * 解析整型数据.
     *
     * @param textInt 整型字符串
     * @return 整型数字
     */
    public static int parseInteger(String textInt) {
        int number;
        try {
            number = Integer.parseInt(textInt);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Fallback for grouped or decimal text. "1,200" gives 1200, "3.9" gives 3 (the cast
            // truncates), and non-numeric text gives 0.
            number = (int)parseNumber(textInt);
        }
        return number;
    }

}
