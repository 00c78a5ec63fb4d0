// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

public final class TBLSharedPrefUtil {
    private static final String PREFS_NAME = "tbl_stand_in_prefs";
    private static final String KEY_LAST_CRASH_MESSAGE = "last_crash_message";
    private static final String KEY_LAST_CRASH_STACKTRACE = "last_crash_stacktrace";

    private TBLSharedPrefUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Never null; both parts are null when no crash was recorded. */
    public static Pair<String, String> getLastCrashDetected(Context context) {
        SharedPreferences p = prefs(context);
        return new Pair<>(p.getString(KEY_LAST_CRASH_MESSAGE, null), p.getString(KEY_LAST_CRASH_STACKTRACE, null));
    }

    public static void setLastCrashDetected(Context context, String message, String stacktrace) {
        prefs(context).edit()
                .putString(KEY_LAST_CRASH_MESSAGE, message)
                .putString(KEY_LAST_CRASH_STACKTRACE, stacktrace)
                .apply();
    }
}
