/*
 * Formats the current moment in the device's default time zone.
 */
package com.sq.sdk.tool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Local time as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        // Locale.US keeps the digits ASCII whatever the user's language. A new formatter per call
        // avoids sharing a SimpleDateFormat across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
