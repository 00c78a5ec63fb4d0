// Stand-in for the Marfeel Compass tracker (not served by any registry here): only the members this app calls. Nothing is tracked or sent.
package com.marfeel.compass.tracker;

import android.content.Context;

public final class CompassTracking {
    private static final CompassTracking INSTANCE = new CompassTracking();

    private CompassTracking() {
    }

    public static void initialize(Context context, String accountId) {
    }

    public static CompassTracking getInstance() {
        return INSTANCE;
    }

    public void trackNewPage(String url) {
    }

    public void stopTracking() {
    }
}
