/*
 * Pins the JVM default time zone to Beijing around each test, then checks the text DateUtil makes
 * from server epochs, durations, the three-way morning-delivery comparison, operating hours with
 * default and overnight ranges, and the same-day check. The default zone is global state, so the
 * restore after each test keeps later tests in the same JVM unaffected.
 */
package com.dravora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravora.entity.AppInitInfoEntity;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Date texts from server epochs, the early-delivery morning, and the operating hours. */
public class DateUtilTest {
    private TimeZone saved;

    /**
     * Formatted times follow the default zone, so without Asia/Shanghai the expected 08:30 texts
     * would shift on machines elsewhere.
     */
    @Before
    public void beijingTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void epochSecondsAndMillisGiveTheSameText() {
        // 2017-05-01 08:30:00 in Beijing
        assertEquals("2017-05-01 08:30", DateUtil.formatTimes("1493598600"));
        // Epoch seconds, milliseconds and decimal seconds must all give the same text.
        assertEquals("2017-05-01 08:30", DateUtil.formatTimes("1493598600000"));
        assertEquals("2017-05-01 08:30", DateUtil.formatTimes("1493598600.0"));
        assertEquals("2017.05.01", DateUtil.formatTimes4("1493598600"));
        // formatTimes4 writes dots for an epoch but passes an already formatted date through
        // unchanged, and a null input gives an empty text.
        assertEquals("2017-05-01", DateUtil.formatTimes4("2017-05-01"));
        assertEquals("", DateUtil.formatTimes(null));
    }

    @Test
    public void durationsCountStartedMinutes() {
        // 3900 s is 65 minutes, so 1 hour 5 minutes; 59 s rounds up to one started minute, 0 stays
        // 0 minutes, and an exact 3600.0 leaves no minute part.
        assertEquals("1小时5分钟", DateUtil.tripInfoFormatTimes("3900"));
        assertEquals("1小时", DateUtil.tripInfoFormatTimes("3600.0"));
        assertEquals("1分钟", DateUtil.tripInfoFormatTimes("59"));
        assertEquals("0分钟", DateUtil.tripInfoFormatTimes("0"));
    }

    @Test
    public void deliveryIsThisMorningOnlyBeforeTheChosenTimeAndTheCutoff() {
        // The expected result is 1 when the first time is after the chosen time and before the
        // cutoff, and 0 when it is before the chosen time or past the cutoff. It is -1 when the
        // first text lacks its date.
        assertEquals(1, DateUtil.compareDate_("2017-05-01 7:30", "2017-05-01 06:00", "2017-05-01 08:00"));
        assertEquals(0, DateUtil.compareDate_("2017-05-01 5:30", "2017-05-01 06:00", "2017-05-01 08:00"));
        assertEquals(0, DateUtil.compareDate_("2017-05-01 8:45", "2017-05-01 08:30", "2017-05-01 08:00"));
        assertEquals(-1, DateUtil.compareDate_("7:30", "2017-05-01 06:00", "2017-05-01 08:00"));
    }

    @Test
    public void operatingHoursRunFromOpenUpToClose() {
        // With no entity the hours default to 7 up to 23: the open hour is included and the close
        // hour excluded. An open hour above the close hour wraps past midnight.
        assertFalse(DateUtil.isYunYingHour(null, 6));
        assertTrue(DateUtil.isYunYingHour(null, 7));
        assertTrue(DateUtil.isYunYingHour(null, 22));
        assertFalse(DateUtil.isYunYingHour(null, 23));

        AppInitInfoEntity overnight = hours(22, 6);
        assertTrue(DateUtil.isYunYingHour(overnight, 23));
        assertTrue(DateUtil.isYunYingHour(overnight, 5));
        assertFalse(DateUtil.isYunYingHour(overnight, 12));
        assertTrue(DateUtil.getYunYingTips(overnight).contains("非运营时间"));
        assertTrue(DateUtil.getYunYingTips(new AppInitInfoEntity()).contains("7:00-23:00"));
    }

    @Test
    public void sameDateIsTodayOnly() {
        long now = System.currentTimeMillis();
        assertTrue(DateUtil.isSameDate(now));
        assertFalse(DateUtil.isSameDate(now - 24 * 3600 * 1000L));
    }

    /**
     * Builds only the nested beans that isYunYingHour reads, with the hour list as [open, close].
     */
    private static AppInitInfoEntity hours(int open, int close) {
        AppInitInfoEntity entity = new AppInitInfoEntity();
        entity.data = new AppInitInfoEntity.DataBean();
        entity.data.opreateInfo = new AppInitInfoEntity.DataBean.OpreateInfoBean();
        entity.data.opreateInfo.time = Arrays.asList(open, close);
        return entity;
    }
}
