package com.ue.projects.framework.videos.listener;

/** Implemented by the host Activity to share the playing video (top bar share button). */
public interface UEShareVideoListener {
    void onShareVideo(String title, String url);
}
