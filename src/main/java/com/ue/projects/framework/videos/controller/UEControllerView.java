/*
 * Lays out play/pause, elapsed time, a weighted seek bar and the duration in one horizontal row,
 * and drives the UEMediaPlayerControl passed in. A click on play/pause calls start or pause and
 * then redraws the icon from isPlaying(). Dragging the seek bar seeks the player directly. Each
 * time toggleControlVisibility leaves the bar shown, a runnable reads duration and position from
 * the player and re-posts itself every second while visibleControl stays true. Detaching removes
 * that runnable.
 */
package com.ue.projects.framework.videos.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Bottom bar of the video player: play/pause, elapsed time, seek bar and duration, driving a
 * UEMediaPlayerControl. While shown it refreshes the time and seek bar every second.
 */
public class UEControllerView extends UEControllerBaseView {

    private static final int PROGRESS_INTERVAL = 1000;

    private final UEMediaPlayerControl player;
    private final boolean fullscreenEnabled;
    private boolean fullscreen = false;
    private final ImageView playPause;
    private final TextView currentTime;
    private final TextView totalTime;
    private final SeekBar seekBar;
    /**
     * Self-re-posting refresh: once visibleControl is false, the next run updates one last time
     * and posts no more.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (visibleControl) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public UEControllerView(Context context, UEMediaPlayerControl player, boolean fullscreenEnabled) {
        super(context);
        this.player = player;
        this.fullscreenEnabled = fullscreenEnabled;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        playPause = new ImageView(context);
        playPause.setOnClickListener(v -> {
            if (this.player.isPlaying()) {
                this.player.pause();
            } else {
                this.player.start();
            }
            updatePlayPauseButton();
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        currentTime = newTimeView(context);
        addView(currentTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek the player. setProgress calls from updateProgress and
                // seekTo also fire this listener, with fromUser false, and must not seek back.
                if (fromUser) {
                    UEControllerView.this.player.seekTo(progress);
                    currentTime.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        totalTime = newTimeView(context);
        addView(totalTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the first icon before any player event arrives.
        updatePlayPauseButton();
    }

    private static TextView newTimeView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(12);
        // Raw pixels, unlike the dp-based padding of the bar.
        tv.setPadding(8, 0, 8, 0);
        tv.setText(format(0));
        return tv;
    }

    /** "m:ss" (or "h:mm:ss") of a time in ms. */
    static String format(long ms) {
        // Whole seconds, with negatives clamped to 0. For example, 3725000 ms gives 3725 s, so
        // h=1, m=2 and s=5, which formats as "1:02:05", while 65000 ms gives "1:05".
        long seconds = Math.max(0, ms / 1000);
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    private void updateProgress() {
        // Negative player values become 0. The seek bar's max and progress are the duration and
        // position as int ms.
        long duration = Math.max(0, player.getDuration());
        long position = Math.max(0, player.getCurrentPosition());
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        currentTime.setText(format(position));
        totalTime.setText(format(duration));
    }

    @Override
    public void toggleControlVisibility() {
        super.toggleControlVisibility();
        // Cleared first so a repeated show never leaves two refresh loops posted.
        removeCallbacks(progressRunnable);
        if (visibleControl) {
            post(progressRunnable);
        }
        updatePlayPauseButton();
    }

    @Override
    public void updatePlayPauseButton() {
        playPause.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    @Override
    public void seekTo(int position) {
        seekBar.setProgress(position);
        currentTime.setText(format(position));
    }

    public void onFullscreenChangedCompleted(boolean fullscreen) {
        // Stays false when the bar was built with fullscreenEnabled false.
        this.fullscreen = fullscreenEnabled && fullscreen;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the refresh loop so it no longer posts to a detached view.
        removeCallbacks(progressRunnable);
        super.onDetachedFromWindow();
    }
}
