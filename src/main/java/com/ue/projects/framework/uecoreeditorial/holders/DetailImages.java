package com.ue.projects.framework.uecoreeditorial.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ue.projects.framework.uecoreeditorial.UECoreManager;

/** Image helpers of the article-detail holders: lookup (or creation) and loading. */
public final class DetailImages {

    private DetailImages() {
    }

    /** The ImageView {@code id} of the row; when the layout has none, a new one added first. */
    public static ImageView image(View itemView, int id) {
        View view = itemView.findViewById(id);
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (!(itemView instanceof ViewGroup)) {
            return null;
        }
        ImageView imageView = new ImageView(itemView.getContext());
        imageView.setId(id);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((ViewGroup) itemView).addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    /** Loads {@code url} into {@code imageView} through the app's image loader. */
    public static void load(ImageView imageView, String url) {
        if (imageView == null || url == null || url.isEmpty()) {
            return;
        }
        int width = imageView.getResources().getDisplayMetrics().widthPixels;
        UECoreManager.Companion.getInstance().getImageLoaderInterface().loadImage(imageView.getContext(), url, imageView, width);
    }
}
