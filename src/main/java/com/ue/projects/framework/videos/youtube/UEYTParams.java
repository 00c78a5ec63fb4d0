/*
 * Holds the values that YoutubePlayerView writes into the player page. The defaults are no
 * autoplay, full volume and medium quality.
 */
package com.ue.projects.framework.videos.youtube;

/** Player options of a YoutubePlayerView: autoplay (1/0), volume (0-100) and quality. */
public class UEYTParams {

    private int autoplay = 0;
    private int volume = 100;
    private PlaybackQuality playbackQuality = PlaybackQuality.medium;

    public int getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(int autoplay) {
        this.autoplay = autoplay;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public PlaybackQuality getPlaybackQuality() {
        return playbackQuality;
    }

    public void setPlaybackQuality(PlaybackQuality playbackQuality) {
        // null falls back to medium, so the page never receives an empty quality name.
        this.playbackQuality = playbackQuality != null ? playbackQuality : PlaybackQuality.medium;
    }
}
