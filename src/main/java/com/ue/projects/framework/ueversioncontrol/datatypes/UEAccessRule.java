package com.ue.projects.framework.ueversioncontrol.datatypes;

import org.json.JSONObject;

/**
 * A version-control rule that matched this install: either a block (the app must not go on) or a
 * notice (e.g. "a new version is available"), with the text to show and the store URL.
 */
public class UEAccessRule {
    private final boolean mBloqued;
    private final String mTitle;
    private final String mMessage;
    private final String mUrl;

    public UEAccessRule(boolean bloqued, String title, String message, String url) {
        mBloqued = bloqued;
        mTitle = title;
        mMessage = message;
        mUrl = url;
    }

    static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public static UEAccessRule fromJson(JSONObject json) {
        return new UEAccessRule(json.optBoolean("blocked", false), optString(json, "title"),
                optString(json, "message"), optString(json, "url"));
    }

    /** True when the app must be blocked for this install. */
    public boolean isBloqued() {
        return mBloqued;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Where to update the app (store page), may be null. */
    public String getUrl() {
        return mUrl;
    }
}
