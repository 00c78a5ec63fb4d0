package com.ue.projects.framework.videos.interfaces;

import com.ue.projects.framework.videos.views.UEVideoView;

/** Something that shows a UEVideoView (null while it has none). */
public interface UEVideoViewInterface {
    UEVideoView getUEVideoView();
}
