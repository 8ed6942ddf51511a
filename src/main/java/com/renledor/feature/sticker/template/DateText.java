/*
 * Static helpers that format the current date as text for the sticker templates; month names use
 * Locale.US.
 */
package com.renledor.feature.sticker.template;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期函数
 */
public class DateText {

    /**
     * Builds the full month name, then the day with its ordinal suffix, a comma and the year, so
     * day 22 appears as "22nd, " before the year.
     */
    public static String currentDate(){
        String dateString = "";
        Date date = new Date();
        dateString += new SimpleDateFormat("MMMM", Locale.US).format(date);
        dateString += " ";
        // 当前时间的Calendar对象
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateString += day;
        dateString += ordinalSuffix(day);
        dateString += ", ";
        dateString += year;
        return dateString;
    }

    private static String ordinalSuffix(int day) {
        String suffix = "th";
        // 11、12、13 使用 th
        if (day / 10 == 1) {
            return suffix;
        }
        if (day % 10 == 1) {
            suffix = "st";
        } else if (day % 10 == 2) {
            suffix = "nd";
        } else if (day % 10 == 3) {
            suffix = "rd";
        }
        return suffix;
    }

    public static String dayOfMonth(){
        String dateString = "";
        Date date = new Date();
        // Two-digit day, for example 5 becomes "05".
        dateString += new SimpleDateFormat("dd").format(date);
        return dateString;
    }

    public static String monthYear(){
        String dateString = "";
        Date date = new Date();
        dateString += new SimpleDateFormat("MMMM", Locale.US).format(date);
        dateString += " ";
        // 当前时间的Calendar对象
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        dateString += " ";
        dateString += year;
        return dateString;
    }
}
