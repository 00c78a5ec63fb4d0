package com.ue.projects.framework.uecoreeditorial.interfaces;

import android.content.Context;
import android.widget.ImageView;

/** Image loading of the framework (UECoreManager.getImageLoaderInterface()). */
public interface ImageLoaderInterface {
    /** Loads {@code url} into {@code imageView}, scaled to {@code width} px wide (0: as is). */
    void loadImage(Context context, String url, ImageView imageView, int width);

    /** Loads {@code url} into {@code imageView} and reports the outcome. */
    void loadImage(Context context, String url, ImageView imageView, AsyncLoadInterface listener);
}
