/*
 * Declares the analytics callbacks of a video player: metadata of the prepared video, the start of
 * playback, percentage milestones with elapsed seconds, and completion with the duration.
 */
package com.ue.projects.framework.videos.listener;

import android.content.Context;

/** Analytics events of a video player. */
public interface UEVideoListener {
    void onPrepared(Context context, String channel, String section, String subsection, String site,
                    String subsite, String category, String publicationDate, String contentMode,
                    String provider, String tag, String videoType, String newsUrl, String videoUrl);

    void onStart(Context context);

    void onMilestone(Context context, String milestone, String seconds);

    void onComplete(Context context, String duration);
}
