package com.ue.projects.framework.videos.youtube;

/** Suggested YouTube playback quality (the player's own names). */
public enum PlaybackQuality {
    medium
}
