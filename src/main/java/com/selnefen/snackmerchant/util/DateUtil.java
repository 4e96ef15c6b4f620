/*
 * Converts between Date values, formatted strings and epoch-millisecond strings, and derives
 * relative ages, day labels, week names and countdown parts. Each call builds its own
 * SimpleDateFormat or Calendar, so no formatter state is shared between calls. calcDate and
 * formatDateName read the current clock themselves. Most methods return "" or null for null input
 * rather than throwing.
 */
package com.selnefen.snackmerchant.util;

import android.text.TextUtils;

import com.selnefen.snackmerchant.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 根据时间算出距现在已过去时间
     * @return 例如：2天3小时前
     */
    public static String calcDate(Date date) {
        if (date == null) return "";
        StringBuilder builder = new StringBuilder();
        Date now = new Date();
        long timeInterval = now.getTime() - date.getTime();
        // Whole days come first, then hours and minutes from the remainders, and seconds are
        // dropped. For example, a gap of 93,780,000 ms gives 1 day, with a remainder of 7,380,000
        // ms that gives 2 hours and then 3 minutes, so the result is "1天2小时3分钟前".
        long day = timeInterval / (24 * 3600 *1000);
        if (day > 0) {
            String dayStr = String.format("%d天", day);
            builder.append(dayStr);
        }
        long hour = (timeInterval % (24 * 3600 *1000)) / (3600 * 1000);
        if (hour > 0) {
            String hourStr = String.format("%d小时", hour);
            builder.append(hourStr);
        }
        long min = ((timeInterval % (24 * 3600 *1000)) % (3600 * 1000)) / (60*1000);
        if (min > 0) {
            String minStr = String.format("%d分钟", min);
            builder.append(minStr);
        }
        // The builder stays empty for gaps under a minute and for any future date, because Java's
        // % keeps the negative sign and each part then fails its > 0 test.
        if (builder.length() == 0) {
            return "刚刚";
        }
        else {
            return String.format("%s前", builder);
        }
    }

    /**
     * 根据时间生成时间名称
     * @return 例如：昨天 9:25
     */
    public static String formatDateName(Date paramTime) {
        if (paramTime == null) return "";
        Calendar nowC = Calendar.getInstance();
        nowC.setTime(new Date(System.currentTimeMillis()));
        Calendar paramC = Calendar.getInstance();
        paramC.setTime(paramTime);
        // The year is compared first, so a date from 31 December shown on 1 January gets the full
        // year format rather than "昨天".
        if (paramC.get(Calendar.YEAR) != nowC.get(Calendar.YEAR)) {
            return DateUtil.dateToString(paramTime, "yyyy-MM-dd HH:mm");
        }
        else {
            final String[] weekDaysName = new String[]{"今天","昨天","前天"};
            // The difference is 0 for today, -1 for yesterday and -2 for the day before, and
            // Math.abs turns it into an index into the labels. Future days and older days fall
            // through to MM-dd.
            int day = paramC.get(Calendar.DAY_OF_YEAR) - nowC.get(Calendar.DAY_OF_YEAR);
            if (day >=-2 && day <= 0) {
                return weekDaysName[Math.abs(day)] + DateUtil.dateToString(paramTime, " HH:mm");
            }
            else {
                return DateUtil.dateToString(paramTime, "MM-dd HH:mm");
            }

        }
    }

    /**
     * 字符串转时间
     * @param date 字符串
     * @param format 格式
     */
    public static Date stringToDate(CharSequence date, String format){
        if (date == null) return null;
        // A null or empty format falls back to the full pattern. A parse failure is reported and
        // ends in a null return.
        String formatString = TextUtils.isEmpty(format) ? "yyyy-MM-dd HH:mm:ss":format;

        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        try {
            return sdf.parse(date.toString());
        } catch (ParseException e) {
            MyApplication.reportException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 当前日期是星期几
     * @return 当前日期是星期几
     */
    public static String getWeekName(Date dt) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array that starts at 星期日.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    /**
     * 当前时间 格式yyyy-MM-dd HH:mm:ss
     */
    public static String currentTime() {
        return dateToString(new Date(), null);
    }
    /**
     * 当前时间 自定义格式
     */
    public static String currentTime(String format) {
        return dateToString(new Date(), format);
    }

    /**
     * 时间转字符串
     */
    public static String dateToString(Date date, String format) {
        if (date == null) return "";
        // Only null selects the default pattern here; an empty format is passed through, unlike in
        // stringToDate and linuxToString.
        String formatString  = format == null ? "yyyy-MM-dd HH:mm:ss" : format;
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        return sdf.format(date);
    }

    /**
     * Linux时间转本地时间
     */
    public static String linuxToString(String linuxDate, String format) {
        if (TextUtils.isEmpty(linuxDate) || linuxDate.equals("null")) return "";
        String formatString = TextUtils.isEmpty(format) ? "yyyy-MM-dd HH:mm:ss":format;
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        // The text is read as milliseconds since the epoch. The literal "null" is treated like
        // empty input, while other non-numeric text throws NumberFormatException.
        return sdf.format(new Date(Long.parseLong(linuxDate)));
    }

    /**
     * 计算两个时间相隔秒数
     */
    public static Long calcSecond(Date date1, Date date2) {
        // The result is positive when date2 is later, and integer division truncates toward zero.
        return (date2.getTime() - date1.getTime()) / 1000;
    }

    public static class CountdownItem {
        public long day = 0;
        public long hour = 0;
        public long minute = 0;
        public long second = 0;
    }

    /**
     * 倒计时
     */
    public static CountdownItem getCountdownItem(Long seconds) {
        // For example, 93,784 seconds splits into 1 day, 2 h, 3 min and 4 s. Taking % 3600 for
        // minutes works because a day is a whole number of hours. A null argument throws on
        // unboxing.
        long days = seconds / (3600*24);
        long h = (seconds % (3600*24)) / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;

        CountdownItem item = new CountdownItem();
        item.day = days;
        item.hour = h;
        item.minute = m;
        item.second = s;
        return item;
    }

}
