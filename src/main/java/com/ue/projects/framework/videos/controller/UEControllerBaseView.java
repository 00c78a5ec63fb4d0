package com.ue.projects.framework.videos.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Common part of the video controller bars: shown/hidden state (visibleControl), auto-hide after
 * a delay (hide()), and enabling.
 */
public abstract class UEControllerBaseView extends LinearLayout {

    /** Auto-hide delay of hide(), in ms. */
    public static final int HIDE_DELAY = 3000;

    /** Whether the bar is meant to be shown. */
    public boolean visibleControl = false;
    private boolean enabledController = true;
    private final Runnable hideRunnable = this::hiddenControl;

    public UEControllerBaseView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        setVisibility(View.GONE);
    }

    /** Flips between shown and hidden. */
    public void toggleControlVisibility() {
        removeCallbacks(hideRunnable);
        visibleControl = !visibleControl && enabledController;
        setVisibility(visibleControl ? View.VISIBLE : View.GONE);
    }

    /** Hides the bar after HIDE_DELAY ms (if it is shown then). */
    public void hide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    /** Hides the bar now. */
    public void hiddenControl() {
        removeCallbacks(hideRunnable);
        visibleControl = false;
        setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return visibleControl;
    }

    /** A disabled bar stays hidden. */
    public void setEnabledController(boolean enabled) {
        this.enabledController = enabled;
        if (!enabled) {
            hiddenControl();
        }
    }

    public boolean isEnabledController() {
        return enabledController;
    }

    /** Brings the play/pause state in line with the player. */
    public void updatePlayPauseButton() {
    }

    /** The player moved to position (ms). */
    public void seekTo(int position) {
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
