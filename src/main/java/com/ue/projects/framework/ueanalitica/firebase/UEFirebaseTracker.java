/*
 * Page-view tracker built on UEStateTracker's map building. It cuts the title to 100 characters
 * and adds the app id and version to each page-view map. Recording still goes through the
 * inherited trackData into the local log.
 */
package com.ue.projects.framework.ueanalitica.firebase;

import android.content.Context;

import com.ue.projects.framework.ueanalitica.interfaces.UETrackerListener;
import com.ue.projects.framework.ueanalitica.manager.UEStateTracker;

import java.util.HashMap;
import java.util.Map;

/** Page-view tracker with the analytics parameter conventions; records locally only. */
public class UEFirebaseTracker extends UEStateTracker {

    /** App-side hook given to the tracker (the app declares no callbacks on it). */
    public interface UEFirebaseAnalyticInterface {
    }

    private final String mApplicationId;
    private final UETrackerListener mLoginTracker;
    private final UEFirebaseAnalyticInterface mAnalyticInterface;

    public UEFirebaseTracker(Context context, String applicationId, UETrackerListener loginTracker,
                             UEFirebaseAnalyticInterface analyticInterface) {
        // This name is printed before each tracked map in the base class's debug log.
        super("firebase");
        mApplicationId = applicationId;
        mLoginTracker = loginTracker;
        mAnalyticInterface = analyticInterface;
    }

    @Override
    public HashMap<String, Object> createTrackParams(Context context, String appVersionName, String[] subSections,
                                                     String newsId, String newsTitle, String tags, String multimedia,
                                                     String contentType, String theme, String navigationType,
                                                     String scrollType, String source, String author, String iabTax,
                                                     String taboolaMode, boolean isCMSList) {
        // The title is cut before the base class stores it; for example, a 130-character title
        // keeps its first 100. Neither this method nor the base one reads context.
        HashMap<String, Object> params = super.createTrackParams(context, appVersionName, subSections, newsId,
                limitNumChars(newsTitle, 100), tags, multimedia, contentType, theme, navigationType, scrollType,
                source, author, iabTax, taboolaMode, isCMSList);
        // Added last: app_id comes from the constructor and app_version from the argument, each
        // only when non-empty. The app_version entry replaces the base entry of the same key with
        // the same value.
        params.putAll(createCommonTrackParams(appVersionName));
        return params;
    }

    /** Parameters sent with every event: app id and version. */
    public Map<String, Object> createCommonTrackParams(String appVersionName) {
        Map<String, Object> params = new HashMap<>();
        // Uses the base put helper, so a null or empty application id adds no app_id key.
        put(params, "app_id", mApplicationId);
        put(params, "app_version", appVersionName);
        return params;
    }

    /** {@code text} cut to at most {@code max} characters (null stays null). */
    public static String limitNumChars(String text, int max) {
        // Counts UTF-16 chars. With max 100, a 100-char text is returned as is and a 101-char text
        // loses its last char.
        if (text == null || text.length() <= max) return text;
        return text.substring(0, max);
    }
}
