// Stand-in for the YouTube Android Player API (not served by any registry here): only the members this app calls.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /** The YouTube player service is not part of this build. */
    SERVICE_MISSING
}
