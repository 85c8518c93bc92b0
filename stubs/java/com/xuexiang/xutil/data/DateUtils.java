// Stand-in for XUtil's DateUtils: date/string/millis conversions and shared formats.
package com.xuexiang.xutil.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    public static final ThreadLocal<DateFormat> yyyyMMdd = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    public static final ThreadLocal<DateFormat> yyyyMMddHHmmss = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    };

    private DateUtils() {
    }

    public static String date2String(Date date, DateFormat format) {
        return date == null ? "" : format.format(date);
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    /** Returns null when the text does not parse. */
    public static Date string2Date(String time, DateFormat format) {
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Returns -1 when the text does not parse. */
    public static long string2Millis(String time, DateFormat format) {
        Date date = string2Date(time, format);
        return date == null ? -1 : date.getTime();
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    /** The month of the year, 1 to 12. */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    private static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
