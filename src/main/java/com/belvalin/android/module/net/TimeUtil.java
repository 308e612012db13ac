/*
 * Formats the current local time shifted by a whole number of days.
 */
package com.belvalin.android.module.net;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 埋点日志时间
 */
public class TimeUtil {

    /**
     * @param dayOffset 相对今天的天数偏移
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getLogTime(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls the month and year, e.g. -1 on the first of a month gives the last
        // day of the month before; the time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        // A fixed locale keeps the output digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime());
    }
}
