/*
 * Static entry points that turn page views and user actions into parameter maps and record them on
 * the manager's page-view tracker. Page views take their base map from the tracker's
 * createTrackParams and then add flags or metrics. Actions copy the caller's extras and then set
 * the action and label keys. Each call reads the tracker from the UETrackingManager singleton and
 * returns at once while none is set, so calls made before setFirebaseTracker are dropped, not
 * queued.
 */
package com.ue.projects.framework.ueanalitica.analitica;

import android.content.Context;

import com.ue.projects.framework.ueanalitica.firebase.UEFirebaseTracker;
import com.ue.projects.framework.ueanalitica.manager.UEStateTracker;
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for page views and actions. Each call builds the event's parameters and
 * hands them to the Firebase tracker of {@link UETrackingManager} (which records locally only);
 * without a tracker the call does nothing.
 */
public class UEAnalitica {

    /** Short page view (lists and special pages) with extra metrics. */
    public static void sendAnalyticPageView(Context context, String[] sections, String id, String contentType,
                                            boolean isHome, boolean isCMSList, String source,
                                            Map<String, String> metrics) {
        // The variable has the base type, but createTrackParams still runs the UEFirebaseTracker
        // override, which trims the title and adds app_id.
        UEStateTracker tracker = UETrackingManager.getInstance().getFirebaseTracker();
        if (tracker == null) return;
        // The null arguments go through the base put helper, which leaves their keys out of the
        // map. Because the app version is null, no app_version key is written by either the base
        // map or the common params.
        HashMap<String, Object> params = tracker.createTrackParams(context, null, sections, id, null, null, null,
                contentType, null, null, null, source, null, null, null, isCMSList);
        // is_home is stored as a Boolean, unlike the String entries of the base map.
        params.put("is_home", isHome);
        // Metrics are added last, so a metric with the same key, such as is_home or section,
        // replaces the value set above.
        if (metrics != null) params.putAll(metrics);
        tracker.trackData(context, params);
    }

    /** Page view of a section or a content. */
    public static void sendAnalyticPageView(Context context, String[] sections, String id, String title, String tags,
                                            String multimedia, String contentType, String theme,
                                            String navigationType, String scrollType, String source, String author,
                                            String iabTax, boolean isCMSList) {
        // Delegates with taboolaMode null and every flag false. As a result, is_premium,
        // is_preview, is_signwall and is_home are recorded as false rather than left out.
        sendAnalyticPageView(context, sections, id, title, tags, multimedia, contentType, theme, navigationType,
                scrollType, source, author, iabTax, null, isCMSList, false, false, false, false);
    }

    /** Page view of an article, with its paywall state. */
    public static void sendAnalyticPageView(Context context, String[] sections, String id, String title, String tags,
                                            String multimedia, String contentType, String theme,
                                            String navigationType, String scrollType, String source, String author,
                                            String iabTax, String taboolaMode, boolean isCMSList, boolean isPremium,
                                            boolean isPreview, boolean isSignWall, boolean isHome) {
        UEStateTracker tracker = UETrackingManager.getInstance().getFirebaseTracker();
        if (tracker == null) return;
        HashMap<String, Object> params = tracker.createTrackParams(context, null, sections, id, title, tags,
                multimedia, contentType, theme, navigationType, scrollType, source, author, iabTax, taboolaMode,
                isCMSList);
        // The four flags are always written as Booleans, even when false, after the base map has
        // been built.
        params.put("is_premium", isPremium);
        params.put("is_preview", isPreview);
        params.put("is_signwall", isSignWall);
        params.put("is_home", isHome);
        tracker.trackData(context, params);
    }

    public static void sendAnalyticAction(Context context, String action) {
        // A bare action has no label key and no extras.
        sendAnalyticAction(context, action, null, null);
    }

    /** A user action, with an optional label and extra parameters. */
    public static void sendAnalyticAction(Context context, String action, String label, Map<String, Object> extra) {
        UEFirebaseTracker tracker = UETrackingManager.getInstance().getFirebaseTracker();
        if (tracker == null) return;
        // The extras are copied first, so the caller's map is never changed. Action and label are
        // set after the copy, so they override the same keys in it. With a null label, a label key
        // taken from the extras stays.
        Map<String, Object> params = new HashMap<>();
        if (extra != null) params.putAll(extra);
        params.put("action", action);
        if (label != null) params.put("label", label);
        tracker.trackData(context, params);
    }

    /** The user shared a content through {@code channel} (app name, or "native"). */
    public static void trackSharingAction(Context context, String channel) {
        // The channel becomes the label; a null channel records the share with no label key.
        sendAnalyticAction(context, "share", channel, null);
    }

    /** A video event ("Video:View", "Video:Complete"...). */
    public static void trackVideoAction(Context context, String action, String title, String site, String category,
                                        String tags, String provider, boolean adsShown, boolean autoplay, String id,
                                        String origin, String url, String section, String subsection, String player) {
        // These keys are put directly, not through the skip-empty helper, so null arguments stay
        // in the map as null values. The map is built even when no tracker is set, and is then
        // dropped.
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("site", site);
        params.put("category", category);
        params.put("tags", tags);
        params.put("provider", provider);
        params.put("ads_shown", adsShown);
        params.put("autoplay", autoplay);
        params.put("video_id", id);
        params.put("origin", origin);
        params.put("url", url);
        params.put("section", section);
        params.put("subsection", subsection);
        params.put("player", player);
        sendAnalyticAction(context, action, null, params);
    }
}
