/*
 * Static helpers for the meeting app's text handling. They cover Chinese numerals, regex
 * validation of names, phone numbers and email addresses, date parsing and relative-time labels,
 * duration strings, lenient number parsing, and reading a stream into a string. The three
 * ThreadLocal formatters are the only shared state. Each thread gets its own SimpleDateFormat
 * because that class keeps mutable state during parse and format. isToday, formatDateString and
 * formatRelativeDateString all go through parseDateTime, which falls back to parseDate for strings
 * that hold only a date.
 */
package com.welrobex.meeting.util;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.view.roll.PinyinConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    public static final int DIGIT_LIMIT = 10;
    /**
     * Each bracket is a range of characters, most written as surrogate pairs, and containsEmoji
     * uses find(), so one matching character anywhere in the text is enough.
     */
    private static final Pattern EMOJI_PATTERN = Pattern
            .compile(
                    "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\ud83e\udd00-\ud83e\uddff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    /**
     * isSimpleEmail applies this with matches(), so the whole string must be word characters,
     * optional -+. separated groups, an @, and a domain containing at least one dot.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    private static final Pattern SPECIAL_CHAR_PATTERN = Pattern.compile("[\"`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]");
    /**
     * Same set as SPECIAL_CHAR_PATTERN except that @, #, * and the ASCII period are left out, so
     * containsSymbol accepts text that containsSpecialChar rejects, such as "a.b@c".
     */
    private static final Pattern SYMBOL_PATTERN = Pattern.compile("[\"`~!$%^&()+=|{}':;',\\[\\]<>/?~！￥%……&（）——+|{}【】‘；：”“’。，、？-]");
    private static final Pattern URL_PATTERN = Pattern.compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");
    /**
     * Full date-time format used by parseDateTime, getCurrentDateString and diffDateTimeSeconds.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateTimeFormat();
        }

        protected SimpleDateFormat createDateTimeFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * Two instants fall on the same local calendar day exactly when their strings from this format
     * are equal, which the same-day checks below rely on.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * Minute-precision format, used only by diffMinuteSeconds.
     */
    private static final ThreadLocal<SimpleDateFormat> MINUTE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createMinuteFormat();
        }

        protected SimpleDateFormat createMinuteFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    };


    /**
     * Holds only 1 to 10, and toChineseNumber builds every two-digit numeral from these entries.
     */
    private static final Map<Integer, String> CHINESE_DIGITS = new HashMap<Integer, String>();

    static {
        CHINESE_DIGITS.put(1, "一");
        CHINESE_DIGITS.put(2, "二");
        CHINESE_DIGITS.put(3, "三");
        CHINESE_DIGITS.put(4, "四");
        CHINESE_DIGITS.put(5, "五");
        CHINESE_DIGITS.put(6, "六");
        CHINESE_DIGITS.put(7, "七");
        CHINESE_DIGITS.put(8, "八");
        CHINESE_DIGITS.put(9, "九");
        CHINESE_DIGITS.put(10, "十");
    }

    /**
     * Accepts 1 to 99 and returns an empty string otherwise. For 35, tens 3 and ones 5 give 三十五;
     * for 10 the tens digit 1 and the zero ones digit are both dropped, leaving 十; 14 gives 十四 and
     * 20 gives 二十.
     */
    public static String toChineseNumber(int number) {
        if (number <= 0 || number >= 100) {
            return "";
        }

        if (number < 10) {
            return CHINESE_DIGITS.get(number);
        }

        if (number < 100) {
            int tens = number / 10;
            int ones = number % 10;
            return (tens == 1 ? "" : CHINESE_DIGITS.get(tens)) + CHINESE_DIGITS.get(10) + (ones == 0 ? "" : CHINESE_DIGITS.get(ones));
        }

        return "";
    }

    /**
     * An empty result means the name is valid. The length and character check runs before the
     * letter check, so "ab" gets the length message and "123456" passes the first check but fails
     * the second, while "abc123" passes both.
     */
    public static String validateUsername(String username) {
        if (TextUtils.isEmpty(username)) {
            return "手机号不能为空";
        }

        String errorMessage = "";
        Pattern regex1 = Pattern.compile("^\\w{6,20}$");
        Matcher m1 = regex1.matcher(username);

        Pattern regex2 = Pattern.compile("^.*[a-zA-Z]+.*$");
        Matcher m2 = regex2.matcher(username);

        if (!m1.matches()) {
            errorMessage = "用户名为6-20位数字，字母，下划线";
        } else if (!m2.matches()) {
            errorMessage = "用户名至少包含一个字母";
        }

        return errorMessage;
    }

    /**
     * Returns an empty string when valid. A number shorter than 11 characters gets its own message
     * before the regex runs. Because matches() needs the whole string, only 11 digits starting 13,
     * 14, 15, 17 or 18 pass, so "16812345678" or a 12-digit string gets the format message.
     */
    public static String getPhoneError(String mobile) {

        if (TextUtils.isEmpty(mobile)) {
            return "手机号不能为空";
        }

        if (mobile.length() < 11) {
            return "手机号码少于11位";
        }

        Pattern regex1 = Pattern.compile("^13[0-9]{9}$|14[0-9]{9}$|15[0-9]{9}$|17[0-9]{9}$|18[0-9]{9}$");
        Matcher m1 = regex1.matcher(mobile);

        if (!m1.matches()) {
            return "手机号码格式不正确";
        }

        return "";
    }

    /**
     * Tries the full date-time format first; a ParseException from a date-only string moves to
     * parseDate, so the result is null only when neither format parses.
     */
    public static Date parseDateTime(String dateTimeString) {
        Date date = null;

        try {
            date = DATE_TIME_FORMAT.get().parse(dateTimeString);
            if (date == null) {
                date = DATE_FORMAT.get().parse(dateTimeString);
            }
        } catch (ParseException e) {
            // 仅含日期时按日期格式解析
            date = parseDate(dateTimeString);
        }

        return date;
    }

    /**
     * Swallows the ParseException, so callers must treat null as unparsable.
     */
    public static Date parseDate(String dateTimeString) {
        Date date = null;

        try {
            date = DATE_FORMAT.get().parse(dateTimeString);
        } catch (ParseException e) {
        }

        return date;
    }

    /**
     * Takes epoch milliseconds. On the same local day it reports whole hours elapsed, or minutes
     * with a floor of 1, so 30 seconds ago gives "1分钟前" and 90 minutes ago gives "1小时前".
     * Otherwise, a day gap of 1 or 2 gets a word, 3 to 10 gets "N天前", more than 10 gets
     * yyyy-MM-dd, and a future time gives an empty string.
     */
    public static String formatRelativeTime(long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        String result;
        if (DATE_FORMAT.get().format(calendar.getTime()).equals(DATE_FORMAT.get().format(date))) {
            int diff = (int) ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
            if (diff == 0) {
                result = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1) + "分钟前";
            } else {
                result = diff + "小时前";
            }
        } else {
            // These day numbers count UTC day boundaries, not local ones, so two different local
            // dates can still give diff 0; that is why diff 0 falls back to the hour and minute
            // labels.
            long yesterdayInDays = date.getTime() / (24 * 60 * 60 * 1000);
            long todayInDays = calendar.getTimeInMillis() / (24 * 60 * 60 * 1000);
            int diff = (int) (todayInDays - yesterdayInDays);

            if (diff == 0) {
                diff = (int) ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
                if (diff == 0) {
                    result = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1) + "分钟前";
                } else {
                    result = diff + "小时前";
                }
            } else if (diff == 1) {
                result = "昨天";
            } else if (diff == 2) {
                result = "前天";
            } else if (diff > 2 && diff <= 10) {
                result = diff + "天前";
            } else if (diff > 10) {
                result = DATE_FORMAT.get().format(date);
            } else {
                result = "";
            }
        }

        return result;
    }

    /**
     * Same labelling as formatRelativeTime, applied to a parsed string; text that neither format
     * can parse is returned unchanged.
     */
    public static String formatRelativeDateString(String dateTimeString) {
        Date date = parseDateTime(dateTimeString);
        if (date == null) {
            return dateTimeString;
        }

        String result;
        Calendar calendar = Calendar.getInstance();
        if (DATE_FORMAT.get().format(calendar.getTime()).equals(DATE_FORMAT.get().format(date))) {
            int diff = (int) ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
            if (diff == 0) {
                result = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1) + "分钟前";
            } else {
                result = diff + "小时前";
            }
        } else {
            long yesterdayInDays = date.getTime() / (24 * 60 * 60 * 1000);
            long todayInDays = calendar.getTimeInMillis() / (24 * 60 * 60 * 1000);
            int diff = (int) (todayInDays - yesterdayInDays);

            if (diff == 0) {
                diff = (int) ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
                if (diff == 0) {
                    result = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1) + "分钟前";
                } else {
                    result = diff + "小时前";
                }
            } else if (diff == 1) {
                result = "昨天";
            } else if (diff == 2) {
                result = "前天";
            } else if (diff > 2 && diff <= 10) {
                result = diff + "天前";
            } else if (diff > 10) {
                result = DATE_FORMAT.get().format(date);
            } else {
                result = "";
            }
        }

        return result;
    }

    public static boolean containsEmoji(String text) {
        // A blank string returns false before the regex is consulted.
        return !isBlank(text) && EMOJI_PATTERN.matcher(text).find();
    }

    public static boolean containsSpecialChar(String text) {
        return !isBlank(text) && SPECIAL_CHAR_PATTERN.matcher(text).find();
    }

    public static boolean containsSymbol(String text) {
        return !isBlank(text) && SYMBOL_PATTERN.matcher(text).find();
    }

    public static boolean isToday(String dateString) {
        // Unparsable input gives false; otherwise both dates are compared as local yyyy-MM-dd
        // strings.
        Date date = parseDateTime(dateString);
        Date toady = new Date();
        return date != null && (DATE_FORMAT.get().format(toady).equals(DATE_FORMAT.get().format(date)));
    }

    public static String formatDateString(String dateTimeString) {
        // Drops the time part, or returns the input as-is if it cannot be parsed.
        Date date = parseDateTime(dateTimeString);
        return date == null ? dateTimeString : DATE_FORMAT.get().format(date);
    }

    public static long getCurrentDateNumber() {
        Calendar calendar = Calendar.getInstance();
        // Removing the dashes turns yyyy-MM-dd into the eight-digit number yyyyMMdd, which orders
        // the same way as the dates.
        return Long.parseLong(DATE_FORMAT.get().format(calendar.getTime()).replace("-", ""));
    }

    /**
     * Only space, tab, carriage return and line feed count as blank, so a string holding any other
     * whitespace character is not blank.
     */
    public static boolean isBlank(String text) {
        if (text == null || "".equals(text)) {
            return true;
        }

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ' && text.charAt(i) != '\t' && text.charAt(i) != '\r' && text.charAt(i) != '\n') {
                return false;
            }
        }

        return true;
    }

    public static boolean isSimpleEmail(String text) {
        // The trim check rejects whitespace-only input before the pattern must match the whole
        // string.
        return text != null && text.trim().length() != 0 &&
                EMAIL_PATTERN.matcher(text).matches();
    }

    /**
     * Any failure, including null, "12a" or a value outside the int range, yields dft.
     */
    public static int parseIntOrDefault(String text, int dft) {
        int result = dft;
        try {
            result = Integer.parseInt(text);
        } catch (Exception exception) {
        }

        return result;
    }

    public static int toInt(Object number) {
        // Goes through toString, so Integer 5 gives 5 but Double 5.0 becomes "5.0", fails to parse
        // and gives 0.
        return number != null ? parseIntOrDefault(number.toString(), 0) : 0;
    }

    /**
     * Returns 0 on any parse failure, so a real zero cannot be told apart from bad input.
     */
    public static long parseLongOrZero(String text) {
        long result = 0;

        try {
            result = Long.parseLong(text);
        } catch (Exception exception) {
        }

        return result;
    }

    /**
     * Shows no seconds: 125 seconds gives "00:02" (hours and minutes) and 3725 gives "01:02". From
     * 100 hours upward the result is the fixed three-field "99:59:59".
     */
    public static String formatDurationShort(int durationInSeconds) {
        String result;
        if (durationInSeconds <= 0) {
            result = "00:00";
        } else {
            int minutes = durationInSeconds / 60;
            if (minutes < 60) {
                int seconds = durationInSeconds % 60;
                result = "00:" + padTwoDigits(minutes);
            } else {
                int hours = minutes / 60;
                if (hours > 99) {
                    result = "99:59:59";
                } else {
                    minutes = minutes % 60;
                    int seconds = durationInSeconds - (hours * 3600) - (minutes * 60);

                    result = padTwoDigits(hours) + ":" + padTwoDigits(minutes);
                }
            }
        }

        return result;
    }

    /**
     * 125 seconds gives "02:05" and 3725 gives "01:02:05". At 360000 seconds (100 hours) or more
     * the result is capped at "99:59:59".
     */
    public static String formatDuration(int durationInSeconds) {
        String result;
        if (durationInSeconds <= 0) {
            result = "00:00";
        } else {
            int minutes = durationInSeconds / 60;
            if (minutes < 60) {
                int seconds = durationInSeconds % 60;
                result = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            } else {
                int hours = minutes / 60;
                if (hours > 99) {
                    result = "99:59:59";
                } else {
                    minutes = minutes % 60;
                    // What is left after removing whole hours and minutes; for 3725 that is 3725 -
                    // 3600 - 120 = 5.
                    int seconds = durationInSeconds - (hours * 3600) - (minutes * 60);

                    result = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
                }
            }
        }

        return result;
    }

    public static String padTwoDigits(int number) {
        // Pads only 0 to 9; negatives and values of 10 or more are returned unpadded, so -5 gives
        // "-5" and 123 gives "123".
        return number >= 0 && number < 10 ? "0" + Integer.toString(number) : "" + number;
    }

    public static boolean parseBooleanSafe(String value) {
        boolean result = false;
        try {
            // parseBoolean is true only for "true" in any letter case and false for anything else,
            // including null.
            result = Boolean.parseBoolean(value);
        } catch (Exception ex) {
        }

        return result;
    }

    public static String getCurrentDateString() {
        Calendar calendar = Calendar.getInstance();
        // Current local time in the full yyyy-MM-dd HH:mm:ss form.
        return DATE_TIME_FORMAT.get().format(calendar.getTime());
    }

    /**
     * Joins the lines with no separator, so "a\nb" reads as "ab", and decodes with the platform
     * default charset. On an IOException it returns whatever was read before the error. The input
     * stream is closed before returning, so callers must not use it afterwards.
     */
    public static String readStream(InputStream input) {
        StringBuffer buffer = new StringBuffer();
        InputStreamReader isr = new InputStreamReader(input);
        BufferedReader br = new BufferedReader(isr);
        try {
            String line = br.readLine();
            while (line != null) {
                buffer.append(line);
                line = br.readLine();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                    isr = null;
                }
                if (br != null) {
                    br.close();
                    br = null;
                }
                if (input != null) {
                    input.close();
                    input = null;
                }
            } catch (IOException e2) {
            }
        }

        return buffer.toString();
    }

    public static long diffDateTimeSeconds(String startDate, String endDate) {
        long diff = 0;
        try {
            // Both strings need the full date-time form; if either fails to parse, diff stays 0.
            // Ten seconds past 10:00:00 to 10:01:30 would give 80. An end before the start gives a
            // negative count, truncated toward zero.
            Date s = DATE_TIME_FORMAT.get().parse(startDate);
            Date e = DATE_TIME_FORMAT.get().parse(endDate);
            diff = e.getTime() - s.getTime();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return diff / 1000;
    }

    public static long diffMinuteSeconds(String startDate, String endDate) {
        long diff = 0;
        try {
            // Inputs carry minute precision, but the result is still in seconds, so 10:00 to 10:05
            // gives 300.
            Date s = MINUTE_FORMAT.get().parse(startDate);
            Date e = MINUTE_FORMAT.get().parse(endDate);
            diff = e.getTime() - s.getTime();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return diff / 1000;
    }

    public static boolean isUrl(String text) {
        // Blank input is rejected before the pattern must match the whole string.
        return text != null && text.trim().length() != 0 &&
                URL_PATTERN.matcher(text).matches();
    }

    public static boolean isChineseOnly(String text) {
        // String.matches already needs the whole string to match, so text must be non-null and
        // non-empty and made only of characters from U+4E00 to U+9FA5.
        return text.matches("^[\\u4e00-\\u9fa5]+$");
    }

    public static boolean isLowerCaseOnly(String text) {
        return text.matches("^[a-z]+$");
    }

    public static boolean isUpperCaseOnly(String text) {
        return text.matches("^[A-Z]+$");
    }

    public static boolean isLetterOnly(String text) {
        return text.matches("^[a-zA-Z]+$");
    }

    public static boolean isDigitOnly(String text) {
        return text.matches("^[0-9]+$");
    }

    public static boolean isWordChars(String text) {
        // Allows ASCII letters, digits, dots and underscores, and needs at least one character.
        return text.matches("^[a-zA-Z0-9._]+$");
    }

    public static boolean startsWithLetter(String text) {
        if (isBlank(text)) {
            return false;
        }

        // isBlank has ruled out null and empty, but a leading space still reaches here and gives
        // false, since only ASCII letters count.
        char c = text.charAt(0);
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    public static String abbreviate(String text) {
        // A string of exactly 10 characters also gets "..." appended, even though nothing is cut.
        return !TextUtils.isEmpty(text) && text.length() >= 10 ? text.substring(0, 10) + "..." : text;
    }

    public static int getByteLength(String text) {
        try {
            // The byte count depends on the charset held by MeetingState; if that charset is
            // unsupported the result is 0.
            return text.getBytes(MeetingState.getInstance().getCharset()).length;
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return 0;
    }

    /**
     * 返回首个字符的大写形式，如果首个字符不是字母或数字，或数字开头，则返回#
     */
    public static String getFirstLetter(String text) {
        String firstLetter = "#";

        // A leading digit gives "#" before any pinyin conversion; otherwise only an A-Z first
        // character of the upper-cased pinyin is kept.
        if (text == null || text.length() == 0 || Character.isDigit(text.toLowerCase().charAt(0))) {
            return firstLetter;
        }

        String letters = PinyinConverter.getInstance().toPinyin((text)).toUpperCase();

        if (letters != null && letters.length() > 0) {
            String firstChar = letters.substring(0, 1);
            char c = firstChar.charAt(0);

            if (c >= 'A' && c <= 'Z') {
                firstLetter = firstChar;
            }
        }

        return firstLetter;
    }


    public static boolean isMobileNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // The whole string must be 11 characters: a 1, one character from the bracket, then nine
        // digits.
        Pattern regex1 = Pattern.compile("^[1][3,4,5,6,7,8,9][0-9]{9}$");
        Matcher m1 = regex1.matcher(text);
        return m1.matches();
    }

    /**
     * 电话号码验证
     */
    public static boolean isTelephoneNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // A leading 0 plus two or three digits, an optional hyphen, then seven or eight digits, as
        // in "0123-1234567".
        Pattern regex1 = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");
        Matcher m1 = regex1.matcher(text);
        return m1.matches();
    }

    public static boolean isEmail(String strEmail) {
        if (TextUtils.isEmpty(strEmail)) {
            return false;
        }

        // The local part must end in a letter or digit just before the @. Each domain label may
        // contain one inner hyphen, and the final label must be two or more letters.
        Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher matcher = pattern.matcher(strEmail);
        return matcher.matches();
    }
}
