package com.ue.projects.framework.uecoreeditorial.interfaces;

import android.view.View;

/** Tells whether a view is currently visible on screen. */
public interface UEOnViewVisibilityListener {
    boolean isViewVisible(View view);
}
