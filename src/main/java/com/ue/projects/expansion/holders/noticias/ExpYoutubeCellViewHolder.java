/*
 * Embeds a YouTube player in a news cell and reports playback to two analytics layers. The
 * factories choose the layout and autoplay flag. The native bind methods run the parent bind, then
 * bind() resets tracking state and initializes the player with a listener. That listener maps
 * player states to events: the first PLAYING sends view and play events, later PLAYING sends
 * resume, PAUSED sends pause, and ENDED sends stop and complete. Position is not read from the
 * player; it is estimated from wall-clock time between a start mark and now, while duration
 * arrives through onDuration.
 */
package com.ue.projects.expansion.holders.noticias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica;
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementYoutube;
import com.ue.projects.framework.uecoreeditorial.clients.UEWebChromeClient;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.YoutubeCellViewHolder;
import com.ue.projects.framework.videos.youtube.PlaybackQuality;
import com.ue.projects.framework.videos.youtube.UEYTParams;
import com.ue.projects.framework.videos.youtube.YoutubePlayerView;

import java.util.Calendar;

public class ExpYoutubeCellViewHolder extends YoutubeCellViewHolder {

    private static final String TAG = "YoutubeViewHolder";
    private static final String YOUTUBE_DISPLAY = "youtube";

    /**
     * False unless the holder was built through the autoplay constructor.
     */
    private boolean mAutoplay;
    /**
     * Updated by the chrome client's fullscreen callback and sent with play and resume events.
     */
    private boolean mFullscreen;

    /**
     * Wall-clock time up to which the current playing stretch has been counted. 0 means the clock
     * is not running.
     */
    private long startTimeInMillis;
    /**
     * Separates the first PLAYING state, which counts as a view, from later resumes. It is reset
     * on every bind.
     */
    private boolean mStarted;
    /**
     * Accumulated playing time in ms, advanced only by getVideoPosition.
     */
    private long mPosition;

    /**
     * Duration in ms, set by onDuration. It stays 0 until the player reports it, so a play event
     * sent earlier carries 0.
     */
    protected long mDuration = 0;

    private final YoutubePlayerView mYoutubePlayerView;

    @Override
    public void recycleHolder() {

        // Shows the play overlay again so a reused cell starts in its idle look.
        if (play != null) {
            play.setVisibility(View.VISIBLE);
        }
    }

    public ExpYoutubeCellViewHolder(View itemView) {
        super(itemView);
        this.mYoutubePlayerView = (YoutubePlayerView) itemView.findViewById(R.id.youtube_player_view);
    }

    public ExpYoutubeCellViewHolder(View itemView, boolean autoplay) {
        super(itemView);
        this.mAutoplay = autoplay;
        this.mYoutubePlayerView = (YoutubePlayerView) itemView.findViewById(R.id.youtube_player_view);
    }

    /**
     * Uses the non-header layout without autoplay.
     */
    public static RecyclerView.ViewHolder onCreateViewHolderYoutubeCell(ViewGroup parent) {
        return onCreateViewHolderYoutubeCell(parent, false);
    }

    public static RecyclerView.ViewHolder onCreateViewHolderYoutubeCellAutoplay(ViewGroup parent, boolean autoplay) {
        return new ExpYoutubeCellViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_cell_youtube, parent, false), autoplay);
    }


    /**
     * header selects the header layout; autoplay stays false.
     */
    public static RecyclerView.ViewHolder onCreateViewHolderYoutubeCell(ViewGroup parent, boolean header) {
        return new ExpYoutubeCellViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(header ? R.layout.exp_cell_youtube_header : R.layout.exp_cell_youtube, parent, false));
    }

    public void onBindViewHolderYoutubeNativeCell(ElementYoutube elementYoutube) {
        super.onBindViewHolderYoutubeCell(elementYoutube, null);
        // With no page data, every tracking field is passed as null.
        bind(elementYoutube.getVideoId(), null, null, null, null, null, null, null);

    }

    public void onBindViewHolderYoutubeNativeCell(ElementYoutube elementYoutube, String categoria, String provider,
                                                  String pageTitle, String pageSection, String pageSubsection, String pageUrl, String tags) {
        super.onBindViewHolderYoutubeCell(elementYoutube, null);
        bind(elementYoutube.getVideoId(), categoria, provider, pageTitle, pageSection, pageSubsection, pageUrl, tags);
    }

    private void bind(final String videoId,
                      final String categoria, final String provider, final String pageTitle, final String pageSection,
                      final String pageSubsection, final String pageUrl, final String tags) {

        mYoutubePlayerView.setAutoPlayerHeight(getContext());

        // Clears counters left by a video previously bound in this recycled holder.
        mStarted = false;
        mPosition = 0;
        startTimeInMillis = 0;

        final UEYTParams vars = new UEYTParams();
        // The player parameter takes 1 or 0 rather than a boolean.
        vars.setAutoplay(mAutoplay ? 1 : 0);
        vars.setVolume(100);
        vars.setPlaybackQuality(PlaybackQuality.medium);

        // The cast requires getContext() to be an Activity; any other context throws
        // ClassCastException.
        final UEWebChromeClient webChromeClient = new UEWebChromeClient((Activity) getContext(),
                fullscreen -> mFullscreen = fullscreen);

        mYoutubePlayerView.initialize(videoId, vars, webChromeClient, new YoutubePlayerView.YouTubeListener() {

            @SuppressLint("LogNotTimber")
            @Override
            public void onReady() {
                Log.d(TAG, "onReady() idVideo: " + videoId);
            }

            @SuppressLint("LogNotTimber")
            @Override
            public void onStateChange(YoutubePlayerView.STATE state) {
                if (state == YoutubePlayerView.STATE.PLAYING) {
                    if (!mStarted) {
                        mStarted = true;
                        Log.d(TAG, "onVideoStarted:" + videoId);
                        // The first play restarts the position at 0 and starts the clock.
                        mPosition = 0;
                        startTimeInMillis = Calendar.getInstance().getTimeInMillis();

                        // Sent once per bind, on the first PLAYING state.
                        UEAnalitica.trackVideoAction(getContext(), "Video:View", Utils.cleanText(pageTitle),
                                "expansion.com", categoria, tags, provider, false, false, videoId,
                                null, pageUrl, pageSection, pageSubsection, YOUTUBE_DISPLAY);

                        // getVideoPosition runs right after the mark is set, so it returns 0 here.
                        // The section path is "section/subsection", just the section when the
                        // subsection is empty, and a null section becomes "". For example,
                        // "mercados" and "bolsa" give "mercados/bolsa".
                        UETrackingManager.getInstance().trackVideoPlay(getContext(), videoId, "",
                                (pageSection != null ? pageSection : "") + (!TextUtils.isEmpty(pageSubsection) ? "/" + pageSubsection : ""),
                                mDuration, getVideoPosition(), mFullscreen);

                    } else {
                        Log.d(TAG, "onPlaying: " + videoId);

                        if (getContext() == null) return;
                        // The clock restarts only after a pause or end has cleared it. A second
                        // PLAYING without a pause keeps the running mark, so no elapsed time is
                        // lost.
                        if (startTimeInMillis == 0) {
                            startTimeInMillis = Calendar.getInstance().getTimeInMillis();
                        }
                        UETrackingManager.getInstance().trackVideoResume(getContext(), videoId,
                                (pageSection != null ? pageSection : "") + (!TextUtils.isEmpty(pageSubsection) ? "/" + pageSubsection : ""), mDuration,
                                getVideoPosition(), mFullscreen);
                    }
                } else if (state == YoutubePlayerView.STATE.PAUSED) {
                    Log.d(TAG, "onPaused: " + videoId);
                    if (getContext() == null) return;
                    //in millis
                    UETrackingManager.getInstance().trackMediaPause(getContext(), videoId,
                            (pageSection != null ? pageSection : "") + (!TextUtils.isEmpty(pageSubsection) ? "/" + pageSubsection : ""), getVideoPosition());
                    //clean start time
                    startTimeInMillis = 0;
                } else if (state == YoutubePlayerView.STATE.ENDED) {
                    Log.d(TAG, "onVideoEnded: " + videoId);
                    if (getContext() == null) return;
                    // in millis
                    UETrackingManager.getInstance().trackMediaStop(getContext(), videoId,
                            (pageSection != null ? pageSection : "") + (!TextUtils.isEmpty(pageSubsection) ? "/" + pageSubsection : ""), mDuration,
                            getVideoPosition());
                    // Stops the clock after the final position has been counted, so a later
                    // PLAYING starts a new stretch.
                    startTimeInMillis = 0;

                    UEAnalitica.trackVideoAction(getContext(), "Video:Complete",
                            Utils.cleanText(pageTitle), "expansion.com", categoria, tags, provider, false, false, videoId,
                            null, pageUrl, pageSection, pageSubsection, YOUTUBE_DISPLAY);

                } else {
                    Log.d(TAG, "onStateChange(" + state + ") idVideo: " + videoId);
                }
            }

            @SuppressLint("LogNotTimber")
            @Override
            public void onPlaybackQualityChange(String arg) {
                Log.d(TAG, "onPlaybackQualityChange(" + arg + ") idVideo: " + videoId);
            }

            @SuppressLint("LogNotTimber")
            @Override
            public void onPlaybackRateChange(String arg) {
                Log.d(TAG, "onPlaybackRateChange(" + arg + ") idVideo: " + videoId);
            }

            @SuppressLint("LogNotTimber")
            @Override
            public void onError(String arg) {
                Log.d(TAG, "onError(" + arg + ") idVideo: " + videoId);
            }

            @SuppressLint("LogNotTimber")
            @Override
            public void onApiChange(String arg) {
                Log.d(TAG, "onApiChange(" + arg + ") idVideo: " + videoId);
            }

            @SuppressLint("LogNotTimber")
            @Override
            public void onCurrentSecond(double second) {
                Log.d(TAG, "onCurrentSecond(" + second + ") idVideo: " + videoId);
            }

            @SuppressLint("LogNotTimber")
            @Override
            public void onDuration(double duration) {
                String msg = "onDuration(" + duration + ") idVideo: " + videoId;

                //Get millis
                mDuration = (long) (duration * 1000.0);
                Log.d(TAG, msg);
            }

            @SuppressLint("LogNotTimber")
            @Override
            public void logs(String log) {
                Log.d(TAG, log);
            }
        });
    }

    /**
     * @return the playback position in millis
     */
    private long getVideoPosition() {
        // Adds the time elapsed since the last counted mark and moves the mark to now. For example,
        // a mark at 10000 ms, a current time of 13000 ms and a position of 5000 give 8000.
        if (startTimeInMillis != 0) {
            //adding extra time if video is playing
            long now = Calendar.getInstance().getTimeInMillis();
            mPosition += now - startTimeInMillis;
            startTimeInMillis = now;
        }
        return mPosition;
    }

    @Override
    public void onViewDetachedFromWindow() {
        // Only logs; the player is neither paused nor released here.
        Log.d("MCYoutubeCellVH", "onViewDetachedFromWindow: ");
    }

    @Override
    public boolean hasToPreload() {
        return false;
    }
}
