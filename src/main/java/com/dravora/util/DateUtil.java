package com.dravora.util;

import com.dravora.entity.AppInitInfoEntity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date texts and the time rules of the app. Server times are epoch values passed as strings:
 * seconds (10 digits) or milliseconds (13 digits), "123" or "123.0". A value that is not a number
 * is shown as it came, and null as "".
 */
public class DateUtil {

    /** Operating hours when the init info names none: 7:00 to 23:00. */
    private static final int DEFAULT_OPEN_HOUR = 7;
    private static final int DEFAULT_CLOSE_HOUR = 23;

    /** List rows: "2017-05-01 08:30". */
    public static String formatTimes(String epoch) {
        return format(epoch, "yyyy-MM-dd HH:mm");
    }

    /** Violation details: "2017-05-01 08:30:15". */
    public static String formatTimes2(String epoch) {
        return format(epoch, "yyyy-MM-dd HH:mm:ss");
    }

    /** Message rows: "2017/05/01 08:30". */
    public static String formatTimes3(String epoch) {
        return format(epoch, "yyyy/MM/dd HH:mm");
    }

    /** Membership dates: "2017.05.01". */
    public static String formatTimes4(String epoch) {
        return format(epoch, "yyyy.MM.dd");
    }

    /** Trip rows and details: "05月01日 08:30". */
    public static String tripFormatTimes(String epoch) {
        return format(epoch, "MM月dd日 HH:mm");
    }

    /**
     * A duration in seconds ("3900" or "3900.0") as text, counting a started minute as a whole
     * one: "1小时5分钟", "2小时", "45分钟", "0分钟".
     */
    public static String tripInfoFormatTimes(String seconds) {
        BigDecimal value = toNumber(seconds);
        if (value == null) {
            return seconds == null ? "" : seconds;
        }
        long minutes = (value.longValue() + 59) / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return minutes + "分钟";
        }
        return minutes == 0 ? hours + "小时" : hours + "小时" + minutes + "分钟";
    }

    /** Now as "yyyy-MM-dd HH:mm". */
    public static String getCurrentDateForJieJi() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDateForZaoSongChe_() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Tomorrow as "yyyy-MM-dd": the day of a delivery booked for tomorrow morning. */
    public static String getCurrentDateForZaoSongChe() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow.getTime());
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", for log lines. */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Which morning a delivery at the chosen time goes to. All three are "yyyy-MM-dd H:mm" of the
     * same day: the chosen time, now, and the cut-off for same-day bookings. 1 (this morning) when
     * now is before both the chosen time and the cut-off, else 0 (tomorrow morning); -1 when a
     * text does not parse.
     */
    public static int compareDate_(String chosen, String now, String cutoff) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.CHINA);
        try {
            Date nowDate = format.parse(now);
            return nowDate.before(format.parse(chosen)) && nowDate.before(format.parse(cutoff)) ? 1 : 0;
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * True when the time (milliseconds) falls on today's calendar date.
     */
    public static boolean isSameDate(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when now is within the operating hours of the init info.
     */
    public static boolean isYunYingTime(AppInitInfoEntity entity) {
        return isYunYingHour(entity, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /**
     * The operating hours are opreateInfo.time = [open, close] in whole hours: open from open:00 up
     * to close:00, across midnight when close is before open. Missing data means 7 to 23.
     */
    static boolean isYunYingHour(AppInitInfoEntity entity, int hour) {
        int[] hours = getYunYingHours(entity);
        if (hours[0] <= hours[1]) {
            return hour >= hours[0] && hour < hours[1];
        }
        return hour >= hours[0] || hour < hours[1];
    }

    /**
     * The top tip outside operating hours. MainActivity finds it again by "非运营时间".
     */
    public static String getYunYingTips(AppInitInfoEntity entity) {
        int[] hours = getYunYingHours(entity);
        return String.format(Locale.CHINA, "当前为非运营时间，运营时间 %d:00-%d:00", hours[0], hours[1]);
    }

    private static int[] getYunYingHours(AppInitInfoEntity entity) {
        List<Integer> time = null;
        if (entity != null && entity.data != null && entity.data.opreateInfo != null) {
            time = entity.data.opreateInfo.time;
        }
        if (time == null || time.size() < 2 || time.get(0) == null || time.get(1) == null) {
            return new int[]{DEFAULT_OPEN_HOUR, DEFAULT_CLOSE_HOUR};
        }
        return new int[]{time.get(0), time.get(1)};
    }

    private static String format(String epoch, String pattern) {
        BigDecimal value = toNumber(epoch);
        if (value == null) {
            return epoch == null ? "" : epoch;
        }
        long time = value.longValue();
        // Ten digits and fewer are seconds; thirteen are milliseconds.
        if (Math.abs(time) < 100000000000L) {
            time *= 1000;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static BigDecimal toNumber(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
