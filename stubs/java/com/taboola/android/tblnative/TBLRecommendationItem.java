// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
// Nothing is fetched here: an item answers empty views, no branding and no image.
package com.taboola.android.tblnative;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TBLRecommendationItem {
    public ImageView getThumbnailView(Context context) {
        return new ImageView(context);
    }

    public TextView getTitleView(Context context) {
        return new TextView(context);
    }

    @Nullable
    public TextView getBrandingView(Context context) {
        return null;
    }

    @Nullable
    public String getImageUrl() {
        return null;
    }
}
