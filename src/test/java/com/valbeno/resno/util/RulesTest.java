package com.valbeno.resno.util;

import com.valbeno.common.network.response.UriModel;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.persiancalendar.PersianCalendar;

import org.junit.Test;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * The rules under share links, passwords and Jalali dates.
 */
public class RulesTest {

    @Test
    public void shareCodeRoundTrip() {
        String link = NodeItemUtil.encoder("ITM-1003", "1000");
        UriModel decoded = NodeItemUtil.decoder(link.substring(link.lastIndexOf('/') + 1));

        assertEquals("ITM-1003", decoded.getItemID());
        assertEquals("1000", decoded.getNodeCode());
    }

    @Test(expected = IllegalArgumentException.class)
    public void badShareCodeIsRefused() {
        NodeItemUtil.decoder("noSeparator");
    }

    @Test
    public void passwordOutcomes() {
        assertEquals(PasswordUtil.PasswordStatus.VALID, PasswordUtil.checkPassword("abc123", "abc123"));
        assertEquals(PasswordUtil.PasswordStatus.WRONG_FORMAT, PasswordUtil.checkPassword("ab1", "ab1"));
        assertEquals(PasswordUtil.PasswordStatus.REPEAT_FAILED, PasswordUtil.checkPassword("abc123", "abc124"));
    }

    @Test
    public void jalaliDates() {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setTime(new GregorianCalendar(2019, 2, 21).getTime());
        assertEquals("1398/01/01", calendar.getPersianShortDate());

        long expected = ZonedDateTime.of(2019, 3, 21, 8, 0, 0, 0, ZoneId.of("Asia/Tehran")).toInstant().toEpochMilli();
        assertEquals(expected, TimeUtil.getLongDate("1398/01/01"));
        assertEquals(-1, TimeUtil.getLongDate("1398/1/1"));
    }
}
