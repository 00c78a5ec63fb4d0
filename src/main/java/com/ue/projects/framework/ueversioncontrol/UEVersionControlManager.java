package com.ue.projects.framework.ueversioncontrol;

import android.text.TextUtils;

import com.ue.projects.framework.ueconnectivity.Connections;
import com.ue.projects.framework.ueconnectivity.cache.CacheManager;
import com.ue.projects.framework.ueversioncontrol.datatypes.UEAccessRule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the version-control JSON and returns the first rule that matches this install.
 *
 * Format (every condition optional; a missing one matches everything):
 * <pre>
 * {
 *   "rules": [
 *     {
 *       "minVersion": 0, "maxVersion": 120,      // app versionCode range, inclusive
 *       "minSdk": 21, "maxSdk": 34,              // Android API level range, inclusive
 *       "manufacturers": ["HUAWEI"],             // Build.MANUFACTURER, case-insensitive
 *       "blocked": true,                          // true: the app must not go on
 *       "title": "...", "message": "...", "url": "https://store/app"
 *     }
 *   ]
 * }
 * </pre>
 */
public class UEVersionControlManager {

    private static UEVersionControlManager sInstance;

    private UEVersionControlManager() {
    }

    public static synchronized UEVersionControlManager getInstance() {
        if (sInstance == null) sInstance = new UEVersionControlManager();
        return sInstance;
    }

    /**
     * Downloads {@code url} (blocking: call it off the main thread) and returns the first rule
     * matching the install, or null when none matches or the file cannot be read.
     *
     * @param customizeUrl apply the replacement domains to {@code url}
     */
    public UEAccessRule performSyncCheck(int versionCode, int sdkInt, String manufacturer, String url, boolean customizeUrl) {
        String json = Connections.getJSONFromURLConnection(null, url, CacheManager.CacheType.NONE,
                Connections.CachePolicy.STANDARD, customizeUrl);
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONArray rules = new JSONObject(json).optJSONArray("rules");
            if (rules == null) return null;
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                if (rule != null && matches(rule, versionCode, sdkInt, manufacturer)) {
                    return UEAccessRule.fromJson(rule);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private static boolean matches(JSONObject rule, int versionCode, int sdkInt, String manufacturer) {
        if (versionCode < rule.optInt("minVersion", Integer.MIN_VALUE)) return false;
        if (versionCode > rule.optInt("maxVersion", Integer.MAX_VALUE)) return false;
        if (sdkInt < rule.optInt("minSdk", Integer.MIN_VALUE)) return false;
        if (sdkInt > rule.optInt("maxSdk", Integer.MAX_VALUE)) return false;
        JSONArray manufacturers = rule.optJSONArray("manufacturers");
        if (manufacturers != null && manufacturers.length() > 0) {
            for (int i = 0; i < manufacturers.length(); i++) {
                if (manufacturers.optString(i).equalsIgnoreCase(manufacturer)) return true;
            }
            return false;
        }
        return true;
    }
}
