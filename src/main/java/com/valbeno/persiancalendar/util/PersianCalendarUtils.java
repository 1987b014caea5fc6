/*
 * Arithmetic conversion between Persian dates and Julian day numbers, built on a 2820-year cycle
 * reckoned from year 474. julianToPersian calls persianToJulian to find the start of the year and
 * the start of the month, and packs its answer into a single long.
 */
package com.valbeno.persiancalendar.util;

public class PersianCalendarUtils {

    /**
     * Month here is zero-based and counts the whole months before the day. Months 0 to 5 add 31
     * days each and later months 30, so month 6 adds 186 and month 7 adds 216.
     */
    public static long persianToJulian(long year, int month, int day) {

        final long PERSIAN_EPOCH = 1948320;

        double epochYear = year - 474L;
        long cycleYear = mod(epochYear, 2820d) + 474L;

        return 365L * (cycleYear - 1L) + (long) Math.floor((682L * cycleYear - 110L) / 2816d) + PERSIAN_EPOCH +
                1029983L * (long) Math.floor(epochYear / 2820d) +
                (month < 7 ? 31 * month :
                        30 * month + 6) +
                day;

    }


    public static boolean isPersianLeapYear(int year) {

        // Takes the year's position in the cycle, scales it, and calls the year leap when the
        // remainder modulo 2816 is below 682.
        return mod((38d + (mod(year - 474L, 2820d) + 474L)) * 682d, 2816d) < 682L;

    }


    public static long julianToPersian(long julianDate) {

        long year, day, cycle, cyear, ycycle;
        int month;
        double depoch;

        // Counts days from the first day of year 475, the point where the cycle arithmetic is
        // anchored.
        depoch = julianDate - persianToJulian(475L, 0, 1);
        cycle = (long) Math.floor(depoch / 1029983d);
        cyear = mod(depoch, 1029983d);

        // The cycle's final day is special-cased to year 2820 of the cycle instead of going
        // through the division below.
        if (cyear == 1029982L) {
            ycycle = 2820L;
        } else {
            ycycle = (long) Math.floor((2816d * cyear + 1031337d) / 1028522d);
        }

        year = 474L + (2820L * cycle) + ycycle;

        day = ((julianDate - persianToJulian(year, 0, 1)) + 1);
        // The zero-based month comes from the day of the year. Day 31 gives 0, day 32 gives 1, and
        // day 187 gives ceil(181/30)-1 = 6.
        month = (day <= 186) ? (int) (Math.ceil(day / 31d) - 1) : (int) (Math.ceil((day - 6) / 30d) - 1);
        day = (julianDate - (persianToJulian(year, month, 1) - 1));

        // Packs bits 16 and up as the year, bits 8-15 as the zero-based month, and the low byte as
        // the day of the month.
        return (year << 16) | (month << 8) | ((int) day);
    }

    /**
     * Floored remainder, always in [0, rem) for positive rem, e.g. mod(-1, 2820) = 2819.
     */
    public static long mod(double x, double rem) {
        return (long) (x - rem * Math.floor(x / rem));
    }

}
