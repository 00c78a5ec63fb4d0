/*
 * The setters only store options. createPreparePlayer gives the URL to the VideoView, and its
 * prepared callback marks the player ready, applies the mute setting and starts playback when
 * autoplay or a pending start asks for it. Calling start before preparation records the request
 * and begins loading, so callers need not wait. While playing, a self-rescheduling runnable
 * reports milestones once a second. Stopping or a playback error clears the prepared state and the
 * loaded URL, so the next start loads the video again.
 */
package com.ue.projects.framework.videos.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlayer;
import com.ue.projects.framework.videos.controller.UEControllerListener;
import com.ue.projects.framework.videos.controller.UEMediaPlayerControl;

/**
 * Content player: a platform VideoView (MediaPlayer) inside a RelativeLayout. No ExoPlayer
 * instance is used here (getExoPlayer() is null). Events go to the VideoViewListener: surface
 * ready (when attached), loading, prepared, start, pause, milestones at 25/50/75 %, completion,
 * errors and clicks; controller bars (UEControllerListener) are told of play/pause, seeks and
 * taps.
 */
public class UEVideoView extends RelativeLayout implements UEMediaPlayerControl {

    /**
     * This class passes a duration to onStart and a position to onPause, in milliseconds as
     * VideoView reports them, cast to int.
     */
    public interface VideoViewListener {
        void onSurfaceCreated();

        void onLoading();

        void onPrepared();

        void onStart(ExoPlayer exoPlayer);

        void onStart(int duration);

        void onPause(int lastTime);

        void onComplete(boolean isErrorFinish);

        void onComplete(boolean isErrorFinish, String duration);

        void onError(int codeError, int extra);

        void onMilestone(String segmentName, String seconds);

        void onVideoClick();

        void setFullscreen(boolean fullscreen);
    }

    private static final int MILESTONE_INTERVAL = 1000;
    /**
     * Must stay ascending: nextMilestone walks it in order, and the loop stops at the first entry
     * not yet reached.
     */
    private static final int[] MILESTONES = {25, 50, 75};

    private final VideoView videoView;
    private MediaPlayer mediaPlayer;
    private VideoViewListener videoViewListener;
    private UEControllerListener ueControllerListener;
    private String videoUrl;
    /**
     * The URL last handed to the VideoView. It is cleared on error and on stop so that the same
     * URL can be loaded again.
     */
    private String preparedUrl;
    private boolean autoplay = false;
    private boolean mute = false;
    private boolean floating = false;
    private boolean forceMediaPlayer = false;
    private int contentType = -1;
    private boolean prepared = false;
    /**
     * Set when start is called before preparation, so the prepared callback starts playback even
     * without autoplay; pause and stop clear it.
     */
    private boolean startRequested = false;
    /**
     * onSurfaceCreated fires at most once per view, even if the view is attached again.
     */
    private boolean surfaceNotified = false;
    private boolean fullscreen = false;
    /**
     * Index of the next MILESTONES entry to report. It returns to 0 on a new load and on
     * completion.
     */
    private int nextMilestone = 0;

    /**
     * The checker reschedules itself only while playing. Pause, completion, error and detach
     * remove it.
     */
    private final Runnable milestoneChecker = new Runnable() {
        @Override
        public void run() {
            checkMilestones();
            if (isPlaying()) {
                postDelayed(this, MILESTONE_INTERVAL);
            }
        }
    };

    public UEVideoView(Context context) {
        this(context, null);
    }

    public UEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(videoView, params);
        videoView.setOnPreparedListener(this::onPlayerPrepared);
        // On completion, milestones are reset so that a replay reports them again. prepared stays
        // true, so start can play the video again without reloading.
        videoView.setOnCompletionListener(mp -> {
            removeCallbacks(milestoneChecker);
            nextMilestone = 0;
            if (ueControllerListener != null) {
                ueControllerListener.updatePlayPauseButton();
            }
            if (videoViewListener != null) {
                videoViewListener.onComplete(false);
            }
        });
        // On an error, prepared and preparedUrl are cleared so that the next start reloads the
        // URL. Returning true marks the error handled, so VideoView shows no dialog of its own.
        videoView.setOnErrorListener((mp, what, extra) -> {
            removeCallbacks(milestoneChecker);
            prepared = false;
            preparedUrl = null;
            if (videoViewListener != null) {
                videoViewListener.onError(what, extra);
            }
            return true;
        });
    }

    // ------------------------------------------------------------------ configuration

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        // The volume changes at once if a player exists; otherwise onPlayerPrepared applies it
        // later.
        applyMute();
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setForceMediaPlayer(boolean forceMediaPlayer) {
        this.forceMediaPlayer = forceMediaPlayer;
    }

    /** -1 any/progressive, 2 HLS (the platform player detects the type itself). */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setVideoViewListener(VideoViewListener videoViewListener) {
        this.videoViewListener = videoViewListener;
    }

    public void setUEControllerListener(UEControllerListener listener) {
        this.ueControllerListener = listener;
    }

    public UEControllerListener getUeControllerListener() {
        return ueControllerListener;
    }

    /** Controller bars are used unless the caller asked for the bare media player. */
    public boolean canUseExoPlayer() {
        return !forceMediaPlayer;
    }

    /** Always null: playback uses the platform MediaPlayer. */
    public ExoPlayer getExoPlayer() {
        return null;
    }

    /**
     * Only informs both listeners; this view changes no layout itself.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (videoViewListener != null) {
            videoViewListener.setFullscreen(fullscreen);
        }
        if (ueControllerListener != null) {
            ueControllerListener.onFullscreenChangedCompleted(fullscreen);
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    // ------------------------------------------------------------------ player

    /** Loads the video URL into the player (once per URL); it starts when prepared if autoplay. */
    public void createPreparePlayer() {
        // After stopPlayer or an error, preparedUrl is null, so the same URL loads again.
        if (TextUtils.isEmpty(videoUrl) || TextUtils.equals(videoUrl, preparedUrl)) {
            return;
        }
        preparedUrl = videoUrl;
        prepared = false;
        nextMilestone = 0;
        if (videoViewListener != null) {
            videoViewListener.onLoading();
        }
        // Preparation is asynchronous; onPlayerPrepared runs when it finishes.
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        // The MediaPlayer is kept only so that the volume can be set on it.
        mediaPlayer = mp;
        prepared = true;
        applyMute();
        if (videoViewListener != null) {
            videoViewListener.onPrepared();
        }
        if (autoplay || startRequested) {
            start();
        }
    }

    private void applyMute() {
        if (mediaPlayer != null) {
            try {
                float volume = mute ? 0f : 1f;
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                // player already released
            }
        }
    }

    @Override
    public void start() {
        // If the URL is empty, createPreparePlayer does nothing and the start stays pending until
        // some later preparation completes.
        if (!prepared) {
            startRequested = true;
            createPreparePlayer();
            return;
        }
        startRequested = false;
        videoView.start();
        // The checker is removed before it is posted, so repeated starts never run two checkers.
        removeCallbacks(milestoneChecker);
        postDelayed(milestoneChecker, MILESTONE_INTERVAL);
        if (videoViewListener != null) {
            videoViewListener.onStart((int) getDuration());
        }
        if (ueControllerListener != null) {
            ueControllerListener.updatePlayPauseButton();
        }
    }

    @Override
    public void pause() {
        // A pause during loading cancels a pending start, although autoplay still starts the video
        // when it is prepared.
        startRequested = false;
        // Nothing is playing, so no onPause event is sent.
        if (!videoView.isPlaying()) {
            return;
        }
        videoView.pause();
        removeCallbacks(milestoneChecker);
        if (videoViewListener != null) {
            videoViewListener.onPause((int) getCurrentPosition());
        }
        if (ueControllerListener != null) {
            ueControllerListener.updatePlayPauseButton();
        }
    }

    /** Pauses content while something else (an ad) plays. */
    public void pausePlayer() {
        pause();
    }

    /** Plays content again (prepares it first when needed). */
    public void resumePlayer() {
        // The check avoids a second onStart while the video already plays.
        if (!isPlaying()) {
            start();
        }
    }

    public void stopPlayer() {
        removeCallbacks(milestoneChecker);
        // nextMilestone is not reset here; createPreparePlayer resets it on the next load.
        videoView.stopPlayback();
        prepared = false;
        preparedUrl = null;
        startRequested = false;
        mediaPlayer = null;
    }

    public void destroy() {
        stopPlayer();
        // Listeners are dropped after stopping, so no later callback reaches the host.
        videoViewListener = null;
        ueControllerListener = null;
    }

    @Override
    public boolean isPlaying() {
        return prepared && videoView.isPlaying();
    }

    @Override
    public long getDuration() {
        // A negative value from the VideoView is reported as 0.
        return prepared ? Math.max(0, videoView.getDuration()) : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? Math.max(0, videoView.getCurrentPosition()) : 0;
    }

    @Override
    public void seekTo(int position) {
        // Before preparation the player is left alone, but the controller is still told of the
        // seek.
        if (prepared) {
            videoView.seekTo(position);
        }
        if (ueControllerListener != null) {
            ueControllerListener.seekTo(position);
        }
    }

    /**
     * Compares with integer arithmetic, position·100 against duration·percent. For example, with a
     * duration of 200000 ms and a position of 101000 ms: 10100000 ≥ 5000000 reports 25, 10100000 ≥
     * 10000000 reports 50, and 75 needs 15000000, so it waits. A seek can therefore report several
     * milestones in one check, each with 101 seconds.
     */
    private void checkMilestones() {
        long duration = getDuration();
        if (duration <= 0 || videoViewListener == null) {
            return;
        }
        long position = getCurrentPosition();
        while (nextMilestone < MILESTONES.length && position * 100 >= duration * MILESTONES[nextMilestone]) {
            videoViewListener.onMilestone(String.valueOf(MILESTONES[nextMilestone]), String.valueOf(position / 1000));
            nextMilestone++;
        }
    }

    // ------------------------------------------------------------------ view

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If no listener is set at the first attach, the flag stays false and a later attach sends
        // the event.
        if (!surfaceNotified && videoViewListener != null) {
            surfaceNotified = true;
            videoViewListener.onSurfaceCreated();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the checker from running while the view is off screen.
        removeCallbacks(milestoneChecker);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every touch keeps them away from the VideoView child; onTouchEvent turns
        // each finger lift into a click.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // The super call runs any click listener and accessibility handling before the player
        // listeners are told.
        super.performClick();
        if (videoViewListener != null) {
            videoViewListener.onVideoClick();
        }
        if (ueControllerListener != null) {
            ueControllerListener.toggleControlVisibility();
        }
        return true;
    }
}
