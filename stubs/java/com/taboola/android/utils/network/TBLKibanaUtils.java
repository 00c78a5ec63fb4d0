// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.android.utils.network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TBLKibanaUtils {
    private TBLKibanaUtils() {
    }

    /** The current time in UTC, e.g. "2024-05-01T12:30:00.000Z". */
    public static String getISO8601currentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
