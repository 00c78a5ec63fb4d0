/*
 * Stores the ids of played videos as one string set in the default shared preferences; each call
 * adds one id and writes only when that id is new.
 */
package com.ue.projects.framework.uecoreeditorial.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/** Keeps which videos the user has played. */
public class VideoUtils {

    private static final String PREF_VIDEOS_PLAYED = "ue_videos_played";

    /** Records that the video {@code videoId} was played. */
    public static void videoPlayed(Context context, String videoId) {
        if (context == null || TextUtils.isEmpty(videoId)) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The set getStringSet returns must not be modified, so a copy is edited and written back
        // as a new set.
        Set<String> played = new HashSet<>(prefs.getStringSet(PREF_VIDEOS_PLAYED, new HashSet<>()));
        if (played.add(videoId)) {
            prefs.edit().putStringSet(PREF_VIDEOS_PLAYED, played).apply();
        }
    }
}
