package com.ue.projects.framework.dfplibrary.dfp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Common base of the ad banner views: a container that an ad would be drawn into. Nothing is
 * loaded here, so a banner never holds an ad.
 */
public abstract class BannerView extends RelativeLayout {

    private boolean loaded = false;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops any content: the banner is empty afterwards. */
    public void destroy() {
        loaded = false;
    }
}
