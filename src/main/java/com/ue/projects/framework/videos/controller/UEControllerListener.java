package com.ue.projects.framework.videos.controller;

/** Player events the controller bars react to (set on UEVideoView by its owner). */
public interface UEControllerListener {
    void updatePlayPauseButton();

    void toggleControlVisibility();

    void hiddenControl();

    void seekTo(int seekTo);

    void onFullscreenChangedCompleted(boolean fullscreen);
}
