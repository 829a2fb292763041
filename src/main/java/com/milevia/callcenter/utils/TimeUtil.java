/*
 * Formats the current time or a given time with SimpleDateFormat under Locale.CHINA in the
 * device's default time zone. Every call builds a new formatter through format. Day bounds are
 * built as text by appending fixed times to today's date.
 */
package com.milevia.callcenter.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式工具
 */
public class TimeUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 当天日期，如 20240315（OSS上传目录）
     */
    public static String getDate() {
        return format("yyyyMMdd", new Date());
    }

    /**
     * 当天开始时间 yyyy-MM-dd 00:00:00
     */
    public static String getDayStart() {
        return format("yyyy-MM-dd", new Date()) + " 00:00:00";
    }

    /**
     * 当天结束时间 yyyy-MM-dd 23:59:59
     */
    public static String getDayEnd() {
        return format("yyyy-MM-dd", new Date()) + " 23:59:59";
    }

    /**
     * 当前时间串，如 20240315102030123（文件名、uuid）
     */
    public static String getTime() {
        // Millisecond precision, so two calls within the same millisecond return the same string.
        return format("yyyyMMddHHmmssSSS", new Date());
    }

    /**
     * 毫秒时间戳转 yyyy-MM-dd HH:mm:ss
     */
    public static String longToStr(long time) {
        return format(DATE_TIME, new Date(time));
    }

    public static String date2String(Date date) {
        return format(DATE_TIME, date);
    }

    /**
     * 时长（毫秒）转 HH:mm:ss，如 3725000 为 01:02:05
     */
    public static String parseTime(long duration) {
        long seconds = duration / 1000;
        // Hours are not wrapped at 24, so 90000000 ms gives "25:00:00", and remaining milliseconds
        // under a second are dropped.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
