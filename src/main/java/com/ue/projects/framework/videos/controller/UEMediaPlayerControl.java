package com.ue.projects.framework.videos.controller;

/** The player operations a controller bar drives (UEVideoView implements it). */
public interface UEMediaPlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(int position);
}
