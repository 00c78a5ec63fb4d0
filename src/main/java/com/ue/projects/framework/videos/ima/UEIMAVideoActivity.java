/*
 * Hosts one UEIMAVideoFragment that fills a FrameLayout with a generated id, handing it a copy of
 * the Intent extras, and receives the fragment's player events as its UEVideoFragmentListener.
 * Most callbacks do nothing here and are left for subclasses. onVideoCompleted finishes the screen
 * unless the completion came from an error. setFullscreen only records the flag in mFullscreen.
 */
package com.ue.projects.framework.videos.ima;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.ads.interactivemedia.v3.api.Ad;

/**
 * Screen that plays one video full screen in a UEIMAVideoFragment, built from the Intent extras
 * (UEIMAVideoFragment.ARG_URL_VIDEO "url_video", ARG_URL_ADS "url_ads", ARG_TITLE "arg_title",
 * ARG_FORCE_MP "arg_force_mp"). Subclasses override the player callbacks (calling super). It
 * closes when the video ends normally.
 */
public class UEIMAVideoActivity extends FragmentActivity implements UEIMAVideoFragment.UEVideoFragmentListener {

    private static final String TAG_VIDEO_FRAGMENT = "ue_video_fragment";

    protected UEIMAVideoFragment mUeVideoFragment;
    /**
     * Starts true, and the fragment sets it to true again once its view exists.
     */
    protected boolean mFullscreen = true;
    private FrameLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        // A fresh id is needed so the fragment transaction can target this container.
        mContainer.setId(View.generateViewId());
        setContentView(mContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A fragment restored by super.onCreate is removed, so only the one freshly built below,
        // from the current extras, stays.
        if (savedInstanceState != null) {
            androidx.fragment.app.Fragment old = getSupportFragmentManager().findFragmentByTag(TAG_VIDEO_FRAGMENT);
            if (old != null) {
                getSupportFragmentManager().beginTransaction().remove(old).commitNow();
            }
        }
        mUeVideoFragment = UEIMAVideoFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null);
        // commitNow attaches the fragment before onCreate returns, so it has already picked this
        // Activity as its listener.
        getSupportFragmentManager().beginTransaction()
                .replace(mContainer.getId(), mUeVideoFragment, TAG_VIDEO_FRAGMENT)
                .commitNow();
    }

    @Override
    public FrameLayout getVideoFragment() {
        // The container is returned, not the fragment.
        return mContainer;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    @Override
    public void onVideoPlay(long videoDuration, long position) {
    }

    @Override
    public void onVideoPause(long position) {
    }

    @Override
    public void onSeek(long position) {
    }

    @Override
    public void onVideoCompleted(boolean cuePointError) {
        // An error completion leaves the screen open.
        if (!cuePointError) {
            finish();
        }
    }

    @Override
    public void onVideoError(int whatError, int extra) {
    }

    @Override
    public void onVideoClick() {
    }

    @Override
    public void onMilestone(String milestone, String seconds) {
    }

    @Override
    public void onAdsStart(Ad adData) {
    }

    @Override
    public void onAdsPause(Ad adData) {
    }

    @Override
    public void onAdsSkipped(Ad adData) {
    }

    @Override
    public void onAdsVideoClick(Ad adData) {
    }

    @Override
    public void onAdsCompleted(boolean cuePointError, Ad adData) {
    }

    @Override
    public void onAdsError(int codeError, int extra) {
    }
}
