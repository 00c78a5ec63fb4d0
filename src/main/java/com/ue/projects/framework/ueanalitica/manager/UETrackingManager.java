/*
 * Process-wide holder of the app's trackers and foreground state, reached through a lazily created
 * singleton. The page-view tracker is injected later through setFirebaseTracker and stays null
 * until then. Two base trackers are created with the manager and live as long as it does. Video
 * and ad events are built into small maps by one shared helper and appended to the media tracker's
 * local log. Lifecycle calls only flip a flag and write a debug line.
 */
package com.ue.projects.framework.ueanalitica.manager;

import android.content.Context;
import android.util.Log;

import com.ue.projects.framework.ueanalitica.firebase.UEFirebaseTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's trackers and the app lifecycle / media events. Everything is recorded locally
 * (on the trackers' logs); nothing leaves the app.
 */
public class UETrackingManager {

    private static final String TAG = "UETrackingManager";
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static UETrackingManager sInstance;

    /**
     * Null until the app calls setFirebaseTracker, and UEAnalitica's calls do nothing while it is
     * null. A later set replaces the previous tracker.
     */
    private UEFirebaseTracker mFirebaseTracker;
    private final UEStateTracker mComscoreTracker = new UEStateTracker("comscore");
    /**
     * Receives every video and ad event recorded by this class.
     */
    private final UEStateTracker mMediaTracker = new UEStateTracker("media");
    private boolean mInForeground;

    private UETrackingManager() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized UETrackingManager getInstance() {
        if (sInstance == null) sInstance = new UETrackingManager();
        return sInstance;
    }

    public UEFirebaseTracker getFirebaseTracker() {
        return mFirebaseTracker;
    }

    public void setFirebaseTracker(UEFirebaseTracker firebaseTracker) {
        mFirebaseTracker = firebaseTracker;
    }

    public UEStateTracker getComscoreTracker() {
        return mComscoreTracker;
    }

    /** The app came to the foreground. */
    public void resumeLifeCycle() {
        mInForeground = true;
        Log.d(TAG, "resume");
    }

    /** The app went to the background. */
    public void pauseLifeCycle() {
        mInForeground = false;
        Log.d(TAG, "pause");
    }

    public boolean isInForeground() {
        return mInForeground;
    }

    public void trackVideoPlay(Context context, String id, String title, String section, long duration, long position,
                               boolean fullscreen) {
        // Play is the only media event that also records the title.
        Map<String, Object> event = media("play", id, section, duration, position);
        event.put("title", title);
        event.put("fullscreen", fullscreen);
        mMediaTracker.trackData(context, event);
    }

    public void trackVideoResume(Context context, String id, String section, long duration, long position,
                                 boolean fullscreen) {
        Map<String, Object> event = media("resume", id, section, duration, position);
        event.put("fullscreen", fullscreen);
        mMediaTracker.trackData(context, event);
    }

    public void trackMediaPause(Context context, String id, String section, long position) {
        // Passing -1 as the duration makes media() leave the duration key out of a pause event.
        mMediaTracker.trackData(context, media("pause", id, section, -1, position));
    }

    public void trackMediaStop(Context context, String id, String section, long duration, long position) {
        mMediaTracker.trackData(context, media("stop", id, section, duration, position));
    }

    public void trackAdPlay(Context context, String id, String section, long duration, long position,
                            boolean fullscreen, String adType) {
        Map<String, Object> event = media("ad_play", id, section, duration, position);
        event.put("fullscreen", fullscreen);
        event.put("ad_type", adType);
        mMediaTracker.trackData(context, event);
    }

    public void trackAdEnd(Context context, String id, String section, long duration, long position) {
        mMediaTracker.trackData(context, media("ad_end", id, section, duration, position));
    }

    /**
     * Event, id and section are always put, even when null, and position is always put. Duration
     * is put only when it is zero or more. For example, trackMediaPause(ctx, "v1", "home", 12000)
     * yields event=pause, id=v1, section=home and position=12000, with no duration key.
     */
    private static Map<String, Object> media(String event, String id, String section, long duration, long position) {
        Map<String, Object> data = new HashMap<>();
        data.put("event", event);
        data.put("id", id);
        data.put("section", section);
        if (duration >= 0) data.put("duration", duration);
        data.put("position", position);
        return data;
    }
}
