/*
 * Provides date helpers built on SimpleDateFormat and Calendar: parsing and formatting with a
 * default pattern, splitting the gap between two dates into calendar units, clock-style duration
 * text, and day-of-month validation. reformatDate and its wrappers parse first and then format, so
 * a parse failure's null flows into formatDate. describeSpan and describeDetailed both render the
 * DateDiff built by computeDiff. computeDiff and isValidDate both read the shared DAYS_IN_MONTH
 * table and isLeapYear.
 */
package com.jalvavik.helper;

import android.annotation.SuppressLint;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 存储每个月份的天数.
     */
    public static int[] DAYS_IN_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /**
     * 默认日期格式.
     */
    public final static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 断定是否为闰年.
     *
     * @param year 年份
     * @return 是否闰年
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule, e.g. 2024 gives true, 1900 gives false (divisible by 100 but not 400),
        // 2000 gives true.
        return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
    }

    /**
     * 以指定格式解析日期字符串.
     *
     * @param dateStr 日期字符串
     * @param pattern 解析格式
     * @return 日期对象
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String dateStr, String pattern) {
        // Stays null when the pattern is rejected or the text cannot be parsed from its start. The
        // default SimpleDateFormat is lenient, so an out-of-range field such as day 30 of February
        // rolls into March instead of failing.
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            date = sdf.parse(dateStr);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return date;
    }

    /**
     * 以默认规则解析日期. <br>
     * 默认格式为：yyyy-MM-dd HH:mm:ss
     *
     * @param dateStr 默认格式日期
     * @return 日期对象
     */
    public static Date parseDate(String dateStr) {
        return parseDate(dateStr, DEFAULT_PATTERN);
    }

    /**
     * 以指定格式输出日期.
     *
     * @param date 日期对象
     * @param pattern 输出格式
     * @return 字符串日期
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, String pattern) {
        String format = null;
        try {
            // A null date yields null without building a formatter, so the fallback below only
            // runs for a non-null date whose pattern was rejected.
            format = (date == null) ? null : new SimpleDateFormat(pattern).format(date);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            System.out.println("输出格式不合法，使用标准输出!!");
            format = new SimpleDateFormat(DEFAULT_PATTERN).format(date);
        }
        return format;
    }

    /**
     * 日期按照默认格式输出.
     *
     * @param date 日期
     * @return 字符串日期
     */
    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_PATTERN);
    }

    /**
     * 将一个日期字符串以指定的方式输出指定的方式格式.
     *
     * @param dateStr 日期字符串
     * @param srcFmt 解析的格式
     * @param dstFmt 输出的格式
     * @return 字符串日期
     */
    public static String reformatDate(String dateStr, String srcFmt, String dstFmt) {
        // An unparsable dateStr makes date null, and formatDate then returns null, so callers must
        // handle a null result.
        Date date = parseDate(dateStr, srcFmt);
        return formatDate(date, dstFmt);
    }

    /**
     * 将一个日期字符串以默认规则，输出为指定的格式<br>
     * <p>
     * 默认格式：yyyy-MM-dd HH:mm:ss
     * </p>
     *
     * @param dateStr 日期字符串
     * @param dstFmt 输出的格式
     * @return 日期字符串
     */
    public static String reformatDefault(String dateStr, String dstFmt) {
        return reformatDate(dateStr, DEFAULT_PATTERN, dstFmt);
    }

    /**
     * 将一个日期字符串，处理成默认格式.<br>
     * 默认格式为：yyyy-MM-dd HH:mm:ss
     *
     * @param dateStr 原日期字符串
     * @return 默认格式的日期字符串
     */
    public static String normalizeDate(String dateStr) {
        // Round-trips through the default pattern to canonicalize the text. Parsing ignores digit
        // counts here, so "2023-1-5 8:3:0" becomes "2023-01-05 08:03:00".
        return reformatDate(dateStr, DEFAULT_PATTERN, DEFAULT_PATTERN);
    }

    /**
     * 以yyyy-mm-dd的固定格式来获取日期.
     *
     * @param year int
     * @param month int 0-11
     * @param day int
     * @return String yyyy-MM-dd
     */
    public static String formatYmd(int year, int month, int day) {
        return formatYmd(year, month, day, "-");
    }

    /**
     * 以指定分隔符，输出日期解析后的结果.
     *
     * @param year int
     * @param month int 0-11
     * @param day int
     * @param seperator 分隔符
     * @return String eg: yyyy-MM-dd,or yyyy/mm/DD, depend on seperator
     */
    public static String formatYmd(int year, int month, int day, String seperator) {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append(seperator);
        // The month argument is zero-based like Calendar.MONTH, so (2024, 0, 5, "/") gives
        // "2024/01/05"; day is used as given and not range-checked.
        month = month + 1;
        if (month < 10) {
            sb.append(0);
        }
        sb.append(month).append(seperator);
        if (day < 10) {
            sb.append(0);
        }
        sb.append(day);

        return sb.toString();
    }

    /**
     * 以最大的非零单位描述两个时间的间隔.
     *
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @return String e.g: xx年, xx个月, xx周, xx天, xx小时, xx分钟 or xx秒
     */
    public static String describeSpan(Date beginTime, Date endTime) {
        // Also the result for null or reversed inputs, since computeDiff then returns all zeros.
        String diff = "0秒";

        DateDiff dateDiff = computeDiff(beginTime, endTime);
        if (dateDiff.years > 0) {
            diff = dateDiff.years + "年";
        } else if (dateDiff.months > 0) {
            diff = dateDiff.months + "个月";
        } else if (dateDiff.days >= 7) {
            // Under a month the days can reach 30, and integer division shows whole weeks only, so
            // 10 days prints "1周".
            diff = dateDiff.days / 7 + "周";
        } else if (dateDiff.days > 0) {
            diff = dateDiff.days + "天";
        } else if (dateDiff.hours > 0) {
            diff = dateDiff.hours + "小时";
        } else if (dateDiff.minutes > 0) {
            diff = dateDiff.minutes + "分钟";
        } else if (dateDiff.seconds > 0) {
            diff = dateDiff.seconds + "秒";
        }

        return diff;
    }

    /**
     * 详细描述两个时间的间隔.
     *
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @return String e.g: xx年xx个月xx天, or xx天hh:mm:ss when less than a month
     */
    public static String describeDetailed(Date beginTime, Date endTime) {
        DateDiff dateDiff = computeDiff(beginTime, endTime);
        StringBuilder sb = new StringBuilder();
        boolean hasYear = dateDiff.years > 0;
        if (hasYear) {
            sb.append(dateDiff.years).append("年");
        }
        // Once a larger unit is shown, every smaller calendar unit is shown even when zero, e.g.
        // "1年0个月3天". hh:mm:ss appears only when there are no years or months, e.g. "2天05:00:09".
        boolean hasMonth = hasYear || (dateDiff.months > 0);
        if (hasMonth) {
            sb.append(dateDiff.months).append("个月");
        }
        boolean hasDay = hasMonth || (dateDiff.days > 0);
        if (hasDay) {
            sb.append(dateDiff.days).append("天");
        }
        boolean hideHour = hasYear || hasMonth;
        if (!hideHour) {
            sb.append(padTwo(dateDiff.hours)).append(":");
        }
        if (!hideHour) {
            sb.append(padTwo(dateDiff.minutes)).append(":");
        }
        if (!hideHour) {
            sb.append(padTwo(dateDiff.seconds));
        }
        return sb.toString();
    }

    /**
     * 计算两个时间的差值，参数为空或结束早于开始时各项均为0.
     */
    public static DateDiff computeDiff(Date beginTime, Date endTime) {
        DateDiff dateDiff = new DateDiff();
        // Null inputs or an end before the begin both give the all-zero diff.
        if (beginTime == null || endTime == null) {
            return dateDiff;
        }

        long diffInMillis = endTime.getTime() - beginTime.getTime();
        if (diffInMillis < 0) {
            return dateDiff;
        }

        // Both calendars use the default time zone and locale, so their fields are comparable.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(beginTime);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endTime);

        int startYear = startCal.get(Calendar.YEAR);
        int startMonth = startCal.get(Calendar.MONTH);
        int startDay = startCal.get(Calendar.DATE);
        int startHour = startCal.get(Calendar.HOUR_OF_DAY);
        int startMin = startCal.get(Calendar.MINUTE);
        int startSec = startCal.get(Calendar.SECOND);

        int endYear = endCal.get(Calendar.YEAR);
        int endMonth = endCal.get(Calendar.MONTH);
        int endDay = endCal.get(Calendar.DATE);
        int endHour = endCal.get(Calendar.HOUR_OF_DAY);
        int endMin = endCal.get(Calendar.MINUTE);
        int endSec = endCal.get(Calendar.SECOND);

        // 秒
        if (startSec > endSec) {
            endSec += 60;
            endMin--;
        }

        // 分
        if (startMin > endMin) {
            endMin += 60;
            endHour--;
        }

        // 时
        if (startHour > endHour) {
            endHour += 24;
            endDay--;
        }

        // 日
        if (startDay > endDay) {
            // The borrowed days are the length of the start month, with February given 29 in a
            // leap start year. For Jan 31 to Mar 1 in a common year, endDay becomes 32 and
            // endMonth 1, giving 1 month and 1 day.
            endDay = endDay + DAYS_IN_MONTH[startMonth];
            if (startMonth == 1 && isLeapYear(startYear)) {
                endDay += 1;
            }
            // This can make endMonth -1 when the end falls in January; the month borrow below adds
            // 12 and takes a year.
            endMonth = endMonth - 1;
        }

        // 月
        if (startMonth > endMonth) {
            endMonth += 12;
            endYear--;
        }

        // Each field holds only its own unit after borrowing, not a running total.
        dateDiff.years = endYear - startYear;
        dateDiff.months = endMonth - startMonth;
        dateDiff.days = endDay - startDay;
        dateDiff.hours = endHour - startHour;
        dateDiff.minutes = endMin - startMin;
        dateDiff.seconds = endSec - startSec;

        return dateDiff;
    }

    /**
     * 将毫秒数输出为00:00:00格式的时间.
     */
    public static String formatMillis(Long milliSecs) {
        // Whole seconds only; leftover milliseconds are dropped, so 3723999 gives "01:02:03".
        return formatSeconds((int) (milliSecs.longValue() / 1000));
    }

    /**
     * 返回:00:00:00格式的时间.
     *
     * @param seconds 总秒数
     */
    public static String formatSeconds(int seconds) {
        return formatClock(seconds, ":");
    }

    /**
     * 返回:00:00:00 (有分隔符)格式的时间 .
     *
     * @param totalSeconds 总秒数
     * @param seperator 时钟显示的分割符
     * @return String 时:分:秒格式的时间
     */
    public static String formatClock(int totalSeconds, String seperator) {
        int hours = 0;
        int minutes = 0;
        int seconds = totalSeconds;
        // For 3723 seconds, minutes becomes 62 and seconds 3, then hours 1 and minutes 2. Hours
        // are not capped, so long totals print more than two digits.
        if (totalSeconds >= 60) {
            minutes = totalSeconds / 60;
            seconds = totalSeconds % 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        return padTwo(hours) + seperator + padTwo(minutes) + seperator +
                padTwo(seconds);
    }

    /**
     * Pads only values under 10; larger values are printed as they are.
     */
    private static String padTwo(int time) {
        return (time < 10) ? "0" + time : "" + time;
    }

    /**
     * 断定指定的时间是否合法.
     *
     * @param year String
     * @param month String
     * @param day String
     * @return boolean
     */
    public static boolean isValidDate(String year, String month,
            String day) {
        boolean res = true;
        try {
            // Integer.valueOf throws on non-numeric text, which the catch turns into false. Months
            // here are 1-12, unlike the zero-based formatYmd.
            res = isValidDate(Integer.valueOf(year), Integer.valueOf(month),
                    Integer.valueOf(day));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            System.err.println("日期存在非数字");
            return false;
        }
        return res;
    }

    /**
     * 断定指定的时间是否合法.
     *
     * @param year int
     * @param month int (1-12)
     * @param day int (1-31)
     * @return boolean
     */
    public static boolean isValidDate(int year, int month, int day) {
        // 处理月份问题
        if (month < 1 || month > 12) {
            System.out.println("月份错误");
            return false;
        }
        // 处理天数问题
        if (month == 2 && isLeapYear(year)) { // 如果是闰年特殊对待

            if (day < 1 || day > 29) {
                System.out.println("日期错误（闰二月）");
                return false;
            }

        } else {
            // Subtracting 1 maps the checked 1-12 month to a table index; February in a common
            // year uses 28, so (2023, 2, 29) is false while (2024, 2, 29) is true.
            if (day < 1 || day > DAYS_IN_MONTH[month - 1]) { // 其他月份都按照数组里记录的天数计算
                System.out.println("日期错误");
                return false;
            }
        }

        return true;
    }

    /**
     * 日期差.
     */
    static class DateDiff {
        /**
         * Fields start at zero, which computeDiff relies on for its early returns.
         */
        int years;
        int months;
        int days;
        int hours;
        int minutes;
        int seconds;
    }
}
