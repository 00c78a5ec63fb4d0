/*
 * Manages one sticky ad slot placed at the bottom of a screen. init finds the banner container,
 * close button and label in a parent view. setHuecoSticky or setFixedPosition chooses the
 * UEAdItem, and loadSticky requests the banner through AdHelper into that container. The close
 * button and label stay hidden until the ad loads; then the label appears and the close button
 * follows five seconds later, and tapping it hides all three. The loaded flag follows the last
 * load outcome and is reset whenever a new item is set.
 */
package com.ue.projects.expansion.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;

import java.util.List;

public class StickyManager implements IStickyManager {
    private ViewGroup mBannerLay;
    private View mCloseStickyView;
    private UEAdItem ueAdItemSticky;
    private boolean loaded = false;
    private View mLabelStickyView;

    /**
     * Views stay unbound, so loadSticky does nothing until init runs and an item is set.
     */
    public static StickyManager newInstance() {
        return new StickyManager();
    }

    public static StickyManager newInstance(View parentView) {
        StickyManager stickyManager = new StickyManager();
        stickyManager.init(parentView);
        return stickyManager;
    }

    @Override
    public void init(View parentView) {
        // init clears the chosen item, so the item must be set after init, not before.
        ueAdItemSticky = null;
        if (parentView != null) {
            mCloseStickyView = parentView.findViewById(R.id.sticky_closer_btn);
            mLabelStickyView = parentView.findViewById(R.id.sticky_label_publicidad);
            mBannerLay = parentView.findViewById(R.id.banner_layout);
            // The container is hidden at once when AdHelper.isDFPStructureAvailable() returns
            // false.
            if (!AdHelper.isDFPStructureAvailable() && mBannerLay != null) mBannerLay.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadSticky() {
        // Requires an item and the close view. The label view is used without its own null check,
        // so it must exist whenever the close view does.
        if (ueAdItemSticky != null && mCloseStickyView != null) {
            mCloseStickyView.setVisibility(View.GONE);
            mLabelStickyView.setVisibility(View.GONE);
            OnBannerViewListener bannerViewListener = new OnBannerViewListener() {
                @Override
                public void onBannerViewAdLoaded() {
                    loaded = true;
                    if (mCloseStickyView != null) {
                        mLabelStickyView.setVisibility(View.VISIBLE);
                        // The close button appears 5000 ms after the ad loads.
                        mCloseStickyView.postDelayed(() ->
                                mCloseStickyView.setVisibility(View.VISIBLE), 5000);

                        mCloseStickyView.setOnClickListener(view -> {
                            mCloseStickyView.setVisibility(View.GONE);
                            mLabelStickyView.setVisibility(View.GONE);
                            mBannerLay.setVisibility(View.GONE);
                        });
                    }
                }

                @Override
                public void onBannerViewAdFailedToLoad(int errorCode) {
                    loaded = false;
                }
            };
            AdHelper.getInstance().loadBannerView(ueAdItemSticky, mBannerLay, true, bannerViewListener);
            AdHelper.getInstance().showDebugAdsInfo(mBannerLay, ueAdItemSticky, mLabelStickyView);
        }
    }

    @Override
    public boolean isStickyInitialized() {
        return ueAdItemSticky != null;
    }

    @Override
    public boolean isStickyLoaded() {
        return loaded;
    }

    @Override
    public boolean isAdUnitSticky(UEAdItem ueAdItemToRequest) {
        // Matches only when the container exists, both items are present, the ad unit ids are
        // equal, the requested item is fixed at "bottom" and the positions are equal.
        // TextUtils.equals counts two null ids as equal.
        return mBannerLay != null && ueAdItemSticky != null && ueAdItemToRequest != null
                && TextUtils.equals(ueAdItemSticky.getAdUnitId(), ueAdItemToRequest.getAdUnitId()) &&
                TextUtils.equals("bottom", ueAdItemToRequest.getFixedPosition())
                && ueAdItemSticky.getPosition() == ueAdItemToRequest.getPosition();
    }

    @Override
    public void setHuecoSticky(UEAdItem ueAdItem) {
        // Resetting loaded makes isStickyLoaded false until a load of the new item succeeds.
        ueAdItemSticky = ueAdItem;
        loaded = false;
    }

    @Override
    public void setFixedPosition(List<UEAdItem> parsedAdItems) {
        // The first item fixed at "bottom" wins and the rest are ignored. With no match or a null
        // list, the current item is unchanged.
        if (parsedAdItems != null) {
            for (UEAdItem hueco : parsedAdItems) {
                if (TextUtils.equals(hueco.getFixedPosition(), "bottom")) {
                    setHuecoSticky(hueco);
                    break;
                }
            }
        }
    }
}
