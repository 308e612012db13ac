/*
 * Formats dates as day strings and shifts dates by whole days, both in the default time zone.
 */
package com.quarovia.location.ipsmap.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day labels of the location history and date arithmetic for the queries.
 */
public class DateUtils {

    public static String formatDate(Date date) {
        // A new formatter is made on every call because SimpleDateFormat must not be shared
        // between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over month ends, e.g. the 31st of January plus 1 is the 1st of
        // February, and a negative count goes back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
