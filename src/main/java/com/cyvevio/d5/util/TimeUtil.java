package com.cyvevio.d5.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The local date of millis as "yyyy-MM-dd".
     */
    public static String getDate(long millis) {
        // Uses the device's default time zone; each call makes its own formatter, so concurrent
        // callers share none.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
