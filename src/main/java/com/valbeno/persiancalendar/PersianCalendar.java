package com.valbeno.persiancalendar;

import com.valbeno.persiancalendar.util.PersianCalendarUtils;

import java.util.GregorianCalendar;

/**
 * A GregorianCalendar that also reads and sets its date in the Jalali (Persian) calendar. The
 * Jalali date is always derived from the Gregorian date fields in the calendar's own time zone,
 * e.g. 2019-03-21 is 1398/01/01.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final String[] persianWeekDays = {"شنبه", "یک شنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};

    public PersianCalendar() {
        super();
    }

    /**
     * month is one-based (1 = Farvardin). Only the date fields are set, so the time of day is kept
     * and a later setTimeZone keeps this calendar date.
     */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        long julianDay = PersianCalendarUtils.persianToJulian(persianYear, persianMonth - 1, persianDay);

        // Julian day number to Gregorian date.
        long a = julianDay + 32044;
        long b = (4 * a + 3) / 146097;
        long c = a - 146097 * b / 4;
        long d = (4 * c + 3) / 1461;
        long e = c - 1461 * d / 4;
        long m = (5 * e + 2) / 153;
        int day = (int) (e - (153 * m + 2) / 5 + 1);
        int month = (int) (m + 3 - 12 * (m / 10));
        int year = (int) (100 * b + d - 4800 + m / 10);

        set(year, month - 1, day);
    }

    private int getPersianYear() {
        return (int) (getPersianDate() >> 16);
    }

    /**
     * One-based, 1 to 12.
     */
    private int getPersianMonth() {
        return (int) ((getPersianDate() >> 8) & 0xFF) + 1;
    }

    private int getPersianDay() {
        return (int) (getPersianDate() & 0xFF);
    }

    /**
     * "yyyy/MM/dd" with zero-padded month and day, e.g. "1398/01/01".
     */
    public String getPersianShortDate() {
        return getPersianYear() + "/" + pad(getPersianMonth()) + "/" + pad(getPersianDay());
    }

    public String getPersianWeekDayName() {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); the Persian week starts on Saturday.
        return persianWeekDays[get(DAY_OF_WEEK) % 7];
    }

    /**
     * The Jalali date packed as in PersianCalendarUtils.julianToPersian: year in bits 16 and up,
     * zero-based month in bits 8-15, day in the low 8 bits.
     */
    private long getPersianDate() {
        int year = get(YEAR);
        int month = get(MONTH) + 1;
        int day = get(DAY_OF_MONTH);

        // Gregorian date to Julian day number.
        long a = (14 - month) / 12;
        long y = year + 4800 - a;
        long m = month + 12 * a - 3;
        long julianDay = day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;

        return PersianCalendarUtils.julianToPersian(julianDay);
    }

    private static String pad(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
