/*
 * Converts between Jalali date text and epoch milliseconds, and formats milliseconds back into
 * date, time and weekday strings. Parsing takes "year/month/day" or "year/month/day-hour:minute"
 * text, read in the Asia/Tehran zone. Formatting picks the Jalali or Gregorian form from
 * Config.APP_CALENDER. A value of -1 marks bad input in both directions: the parsers return it for
 * text of the wrong length, and the formatters turn it into an empty string.
 */
package com.valbeno.common.util;

import com.valbeno.common.common.Config;
import com.valbeno.persiancalendar.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Seven weekday names in the same Saturday-first order as the array below, so one index picks
     * the matching name in either calendar.
     */
    private static final String[] persianWeekDays = {"شنبه", "یک شنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};
    private static final String[] englishWeekDays = {"Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri"};

    /**
     * Returns -1 when the trimmed text is not exactly 10 characters, for example "1399/1/5" (8
     * characters). Passing that check is the only format test: a 10-character string without
     * numeric slash-separated parts throws from split indexing or parseInt.
     */
    public static long getLongDate(String date) {
        PersianCalendar persianCalendar;
        long millis = 0;
        date = date.trim();
        if (date.length() != 10) {
            millis = -1;
        } else {
            int year = Integer.parseInt(date.split("/")[0].trim());
            int month = Integer.parseInt(date.split("/")[1].trim());
            int day = Integer.parseInt(date.split("/")[2].trim());
            persianCalendar = new PersianCalendar();
            // Example: "1399/01/05" gives year 1399, month 1, day 5, and those three numbers go
            // straight into setPersianDate.
            persianCalendar.setPersianDate(year, month, day);
            persianCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
            // The clock fields are fixed at 08:00:00.000, so every call for the same date returns
            // the same instant.
            persianCalendar.set(Calendar.HOUR_OF_DAY, 8);
            persianCalendar.set(Calendar.MINUTE, 0);
            persianCalendar.set(Calendar.SECOND, 0);
            persianCalendar.set(Calendar.MILLISECOND, 0);
            millis = persianCalendar.getTimeInMillis();
        }
        return millis;
    }

    /**
     * Expects exactly 16 characters with the date and the clock split by "-", for example
     * "1399/01/05-14:30". Any other length returns -1.
     */
    public static long getLongTime(String time) {
        PersianCalendar persianCalendar;
        long millis = 0;
        time = time.trim();
        if (time.length() != 16) {
            millis = -1;
        } else {
            int year = Integer.parseInt(time.split("-")[0].split("/")[0].trim());
            int month = Integer.parseInt(time.split("-")[0].split("/")[1].trim());
            int day = Integer.parseInt(time.split("-")[0].split("/")[2].trim());
            persianCalendar = new PersianCalendar();
            persianCalendar.setPersianDate(year, month, day);
            persianCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
            // split("-")[1] is "14:30" in the example, so the hour is 14 and the minute below is
            // 30. Seconds and milliseconds are zeroed.
            persianCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split("-")[1].split(":")[0].trim()));
            persianCalendar.set(Calendar.MINUTE, Integer.parseInt(time.split("-")[1].split(":")[1].trim()));
            persianCalendar.set(Calendar.SECOND, 0);
            persianCalendar.set(Calendar.MILLISECOND, 0);
            millis = persianCalendar.getTimeInMillis();
        }
        return millis;
    }

    /**
     * Produces "date time" in Tehran wall-clock time. When the calendar setting matches neither
     * case, the empty string is returned.
     */
    public static String getFormattedTime(long time) {
        String s = "";
        if (time == -1)
            return s;

        PersianCalendar persianCalendar = null;
        Date date = new Date(time);

        switch (Config.APP_CALENDER) {
            case JALALI:
                persianCalendar = new PersianCalendar();
                persianCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                persianCalendar.setTime(date);

                String result = persianCalendar.getPersianShortDate();
                // Only the first three slash-separated pieces of the short date are kept and
                // joined again with "/".
                String persianDate = result.split("/")[0] + "/" + result.split("/")[1] + "/" + result.split("/")[2];
                // The 24-hour clock in the Tehran zone used when parsing.
                SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
                clock.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                String persianTime = clock.format(date);
                s = persianDate + " " + persianTime;
                break;
            case GREGORIAN:
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                // For example, 14:30 Tehran time on 24 March 2020 formats as "2020/03/24 14:30".
                s = simpleDateFormat.format(date);
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Neither branch sets a time zone, so the date is read in the device's default zone rather
     * than Asia/Tehran.
     */
    public static String getFormattedDate(long time) {
        String s = "";
        if (time == -1)
            return s;

        PersianCalendar persianCalendar = null;
        Date date = new Date(time);

        switch (Config.APP_CALENDER) {
            case JALALI:
                persianCalendar = new PersianCalendar();
                persianCalendar.setTime(date);

                String result = persianCalendar.getPersianShortDate();
                String persianDate = result.split("/")[0] + "/" + result.split("/")[1] + "/" + result.split("/")[2];

                s = persianDate;
                break;
            case GREGORIAN:
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                s = simpleDateFormat.format(date);
                break;
            default:
                break;
        }
        return s;
    }

    //get Week name from time in mills
    public static String getFormattedWeekName(long time) {
        String s = "";
        if (time == -1)
            return s;

        PersianCalendar persianCalendar = null;
        Date date = new Date(time);

        switch (Config.APP_CALENDER) {
            case JALALI:
                persianCalendar = new PersianCalendar();
                persianCalendar.setTime(date);
                s = persianCalendar.getPersianWeekDayName();
                break;
            case GREGORIAN:
                // The "EEE" pattern gives the short day name in the default locale, for example
                // "Tue" in an English locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE");
                s = simpleDateFormat.format(date);
                break;
            default:
                break;
        }
        return s;
    }

    //get Week name from day-of-week index (0 = Saturday)
    public static String getFormattedWeekName(int day) {
        String name = "";
        switch (Config.APP_CALENDER) {
            case JALALI:
                name = persianWeekDays[day];
                break;
            case GREGORIAN:
                name = englishWeekDays[day];
                break;
            default:
                break;
        }
        return name;
    }
}
