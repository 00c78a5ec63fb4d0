package com.ue.projects.framework.ueanalitica.manager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's trackers. Builds the parameter maps of a page view and records what it is
 * asked to track in a local log only: nothing leaves the app.
 */
public class UEStateTracker {

    private static final String TAG = "UEStateTracker";

    private final String mName;
    private String mUserConsent;
    private final List<Map<String, Object>> mTracked = new ArrayList<>();

    public UEStateTracker(String name) {
        mName = name;
    }

    /** Parameters of a page view: only the values given (non-null) are put in the map. */
    public HashMap<String, Object> createTrackParams(Context context, String appVersionName, String[] subSections,
                                                     String newsId, String newsTitle, String tags, String multimedia,
                                                     String contentType, String theme, String navigationType,
                                                     String scrollType, String source, String author, String iabTax,
                                                     String taboolaMode, boolean isCMSList) {
        HashMap<String, Object> params = new HashMap<>();
        put(params, "app_version", appVersionName);
        if (subSections != null) {
            StringBuilder section = new StringBuilder();
            for (String sub : subSections) {
                if (sub == null || sub.isEmpty()) continue;
                if (section.length() > 0) section.append('/');
                section.append(sub);
            }
            put(params, "section", section.toString());
        }
        put(params, "news_id", newsId);
        put(params, "news_title", newsTitle);
        put(params, "tags", tags);
        put(params, "multimedia", multimedia);
        put(params, "content_type", contentType);
        put(params, "theme", theme);
        put(params, "navigation_type", navigationType);
        put(params, "scroll_type", scrollType);
        put(params, "source", source);
        put(params, "author", author);
        put(params, "iab_tax", iabTax);
        put(params, "taboola_mode", taboolaMode);
        params.put("is_cms_list", isCMSList);
        return params;
    }

    /** Records {@code params} in the local log. */
    public void trackData(Context context, Map<String, Object> params) {
        synchronized (mTracked) {
            mTracked.add(params == null ? new HashMap<>() : new HashMap<>(params));
        }
        Log.d(TAG, mName + " track " + params);
    }

    /** Consent given by the user for this tracker ("1" yes, "0" no). */
    public void updateUserConsent(String consent) {
        mUserConsent = consent;
    }

    public String getUserConsent() {
        return mUserConsent;
    }

    /** What has been tracked so far (a copy). */
    public List<Map<String, Object>> getTracked() {
        synchronized (mTracked) {
            return new ArrayList<>(mTracked);
        }
    }

    protected static void put(Map<String, Object> params, String key, String value) {
        if (value != null && !value.isEmpty()) params.put(key, value);
    }
}
