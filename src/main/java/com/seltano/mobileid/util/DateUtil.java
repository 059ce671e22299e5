/*
 * Formats the current time with a pattern in the Korean locale, and counts whole days from now to
 * a time given in the default 14-digit form.
 */
package com.seltano.mobileid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    private static final String DEFAULT_PATTERN = "yyyyMMddHHmmss";

    public static String getDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
    }

    public static String getDate() {
        return getDate(DEFAULT_PATTERN);
    }

    /** Whole days from now to the given yyyyMMddHHmmss time: negative when it is past. */
    public static long getDifference(String time) throws ParseException {
        Date date = new SimpleDateFormat(DEFAULT_PATTERN, Locale.KOREA).parse(time);
        // toDays truncates toward zero, so a time 36 hours ahead gives 1 and one 36 hours past
        // gives -1.
        return TimeUnit.MILLISECONDS.toDays(date.getTime() - System.currentTimeMillis());
    }
}
