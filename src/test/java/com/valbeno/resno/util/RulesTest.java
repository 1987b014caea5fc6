/*
 * Plain JUnit tests of share-link codes made and read back by NodeItemUtil, and of Jalali date
 * parsing and formatting in TimeUtil.
 */
package com.valbeno.resno.util;

import com.valbeno.common.network.response.UriModel;
import com.valbeno.common.util.TimeUtil;

import org.junit.Test;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import static org.junit.Assert.assertEquals;

/**
 * The rules under share links and Jalali dates.
 */
public class RulesTest {

    @Test
    public void shareCodeRoundTrip() {
        String link = NodeItemUtil.encoder("ITM-1003", "1000");
        // The code is the link's last path segment.
        UriModel decoded = NodeItemUtil.decoder(link.substring(link.lastIndexOf('/') + 1));

        assertEquals("ITM-1003", decoded.getItemID());
        assertEquals("1000", decoded.getNodeCode());

        link = NodeItemUtil.encoder("ITM-0", "0");
        decoded = NodeItemUtil.decoder(link.substring(link.lastIndexOf('/') + 1));
        assertEquals("ITM-0", decoded.getItemID());
        assertEquals("0", decoded.getNodeCode());
    }

    @Test(expected = IllegalArgumentException.class)
    public void badShareCodeIsRefused() {
        NodeItemUtil.decoder("noSeparator");
    }

    @Test
    public void jalaliDates() {
        // 1398/01/01 is 21 March 2019, and the parsed value is 08:00 of that day in Tehran, not
        // midnight.
        long expected = ZonedDateTime.of(2019, 3, 21, 8, 0, 0, 0, ZoneId.of("Asia/Tehran")).toInstant().toEpochMilli();
        assertEquals(expected, TimeUtil.getLongDate("1398/01/01"));
        // Without two-digit month and day the date is refused with -1.
        assertEquals(-1, TimeUtil.getLongDate("1398/1/1"));
        // getLongTime takes a '-' between date and time, while the formatted form has a space.
        assertEquals("1399/01/05 14:30", TimeUtil.getFormattedTime(TimeUtil.getLongTime("1399/01/05-14:30")));
    }
}
