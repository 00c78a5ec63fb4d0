package com.ue.projects.framework.dfplibrary.dfp.views;

/**
 * Result of a banner request. Here no ad network is reached, so requests end in
 * onBannerViewAdFailedToLoad (no fill).
 */
public interface OnBannerViewListener {
    void onBannerViewAdLoaded();

    void onBannerViewAdFailedToLoad(int errorCode);
}
