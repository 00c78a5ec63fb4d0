package com.ue.projects.framework.dfplibrary.dfpparse.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ue.projects.framework.dfplibrary.dfp.InterstitialDFPFragment;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdGeoDFP;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad helper of the app (the app extends it: AdHelper). The ad structure is read for real
 * (UEDFPStructureContainer: units, models and slots per section, config values). No ad network is
 * reached: banner, native and interstitial requests end, on the main thread, with the "no fill"
 * failure callback, and banner views are left GONE.
 */
public class UEDFPHelper {

    /** Error code reported for every request: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final String CONFIG_VIDEO_KEY = "video_key";
    public static final String CONFIG_DIAS_SIN_INTERSTITIALS = "dias_sin_interstitials";
    public static final String CONFIG_REFRESH_TIME = "refresh_time";
    public static final String CONFIG_FORCE_DINAMIC = "force_dinamic_ads";

    private static UEDFPHelper sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object fullAdsToken = new Object();
    /** "adunit|model" -> index of the next custom slot handed out by getCustomByModelInOrder. */
    private final Map<String, Integer> customOrder = new HashMap<>();
    private int default_margin_top = 0;
    private int default_margin_bottom = 0;

    /** The last helper created (the app's subclass) is the shared one. */
    protected UEDFPHelper() {
        sInstance = this;
    }

    public static synchronized UEDFPHelper getInstance() {
        if (sInstance == null) {
            new UEDFPHelper();
        }
        return sInstance;
    }

    public static boolean isDFPStructureAvailable() {
        return UEDFPStructureContainer.getInstance().isDFPStructureAvailable();
    }

    /** Parses the DFP file (format: UEDFPStructureContainer). Safe off the main thread. */
    public static boolean initAndroidStructureWithJson(Context context, String json) {
        return UEDFPStructureContainer.getInstance().parse(json);
    }

    // ------------------------------------------------------------------ structure queries

    /** True when the structure holds this ad unit key. */
    public boolean isAdUnitValid(String adunit) {
        return UEDFPStructureContainer.getInstance().hasAdUnit(adunit);
    }

    /** List positions of the unit model's slots (empty when there are none). */
    public Integer[] getAdsPositionsByModel(String adunit, String model) {
        List<UEAdItem> items = getAdsListByModel(adunit, model, null);
        Integer[] positions = new Integer[items.size()];
        for (int i = 0; i < items.size(); i++) {
            positions[i] = items.get(i).getPosition();
        }
        return positions;
    }

    /** Copies of the unit model's slots, section (the content URL) set on each; never null. */
    public List<UEAdItem> getAdsListByModel(String adunit, String model, String section) {
        UEAdUnit unit = UEDFPStructureContainer.getInstance().getAdUnit(section, adunit, model);
        return unit != null ? unit.getItems() : new ArrayList<>();
    }

    /** Slots of a detail page (unit = section) for the given model. */
    public List<UEAdItem> getAdsListTypeDetail(String model, String section) {
        return getAdsListByModel(section, model, null);
    }

    public Integer[] getAdsTypeDetailPositions(String section) {
        return getAdsPositionsByModel(section, "detail");
    }

    /**
     * The unit model's slots are handed out one by one in order, starting again after the last
     * (or after maxCustomAds of them when it is above 0). section becomes the content URL.
     * Null when the structure has no such unit/model or it has no slots.
     */
    public UEAdItem getCustomByModelInOrder(String section, String adunit, String model, int maxCustomAds) {
        List<UEAdItem> items = getAdsListByModel(adunit, model, section);
        if (items.isEmpty()) {
            return null;
        }
        int count = maxCustomAds > 0 ? Math.min(maxCustomAds, items.size()) : items.size();
        String key = adunit + "|" + model;
        synchronized (customOrder) {
            Integer next = customOrder.get(key);
            int index = next == null || next >= count ? 0 : next;
            customOrder.put(key, index + 1);
            return items.get(index);
        }
    }

    // ------------------------------------------------------------------ config

    public String getConfigValue(String key) {
        return UEDFPStructureContainer.getInstance().getConfigValue(key);
    }

    public void setConfigValue(String key, String value) {
        UEDFPStructureContainer.getInstance().setConfigValue(key, value);
    }

    /** GAM id replacement for a country, or null. */
    public UEAdGeoDFP getConfigDFPValue(String country) {
        return UEDFPStructureContainer.getInstance().getGeoDFP(country);
    }

    public String getVideoAdsUrl() {
        return UEDFPStructureContainer.getInstance().getVideoAdsUrl();
    }

    public void setVideo(String videoAdsUrl) {
        UEDFPStructureContainer.getInstance().setVideoAdsUrl(videoAdsUrl);
    }

    /** Days after the first start without interstitials (config text, may be null). */
    public String getDiasSinInterstitials() {
        return getConfigValue(CONFIG_DIAS_SIN_INTERSTITIALS);
    }

    /** Seconds between reloads of visible slots (config "refresh_time"), 0 when unset. */
    public int getAdsRefreshTime() {
        String value = getConfigValue(CONFIG_REFRESH_TIME);
        if (value != null && TextUtils.isDigitsOnly(value) && !value.isEmpty()) {
            return Integer.parseInt(value);
        }
        return 0;
    }

    /** Config "force_dinamic_ads" = "true": every slot stays hidden until an ad loads. */
    public boolean forceDinamicAd() {
        return TextUtils.equals("true", getConfigValue(CONFIG_FORCE_DINAMIC));
    }

    public boolean hasToLoadAmazon() {
        return UEDFPStructureContainer.getInstance().hasToShowAmazonAds();
    }

    public boolean reloadAdsWhenVisibilityChanges() {
        return false;
    }

    public void setDefault_margin_top(int marginTop) {
        this.default_margin_top = marginTop;
    }

    public void setDefault_margin_bottom(int marginBottom) {
        this.default_margin_bottom = marginBottom;
    }

    protected int getTeadsId(String id) {
        return 0;
    }

    protected String geTeadsPageSlotUrl() {
        return "";
    }

    // ------------------------------------------------------------------ banners

    /** A banner slot view: UEBannerViews go through showAds(UEBannerView...), others get no ad. */
    public void showAds(View bannerView, UEAdItem ueAdItem, boolean loadAmazon, OnBannerViewListener listener) {
        if (bannerView instanceof UEBannerView) {
            showAds((UEBannerView) bannerView, ueAdItem, loadAmazon, listener);
        } else {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
            postNoFill(listener);
        }
    }

    /** No ad is requested: the banner is left GONE and the listener told "no fill". */
    public void showAds(UEBannerView ueBannerView, UEAdItem ueAdItem, boolean loadAmazon, OnBannerViewListener listener) {
        if (ueBannerView != null) {
            ueBannerView.setVisibility(View.GONE);
        }
        postNoFill(listener);
    }

    /**
     * Footer banner of a list/container: created when bannerView is null and added once below the
     * ListView (footer) or at the end of the other container; then loaded like any banner.
     */
    public UEBannerView loadFooterAds(Context context, UEBannerView bannerView, UEAdItem ueAdItem, ViewGroup container,
                                      boolean loadAmazon, OnBannerViewListener listener) {
        if (bannerView == null && context != null) {
            bannerView = new UEBannerView(context);
            bannerView.setPadding(0, default_margin_top, 0, default_margin_bottom);
            bannerView.setVisibility(View.GONE);
            if (container instanceof ListView) {
                ((ListView) container).addFooterView(bannerView, null, false);
            } else if (container instanceof LinearLayout) {
                container.addView(bannerView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (container != null) {
                container.addView(bannerView);
            }
        }
        if (bannerView != null && ueAdItem != null) {
            showAds(bannerView, ueAdItem, loadAmazon, listener);
        }
        return bannerView;
    }

    private void postNoFill(final OnBannerViewListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onBannerViewAdFailedToLoad(ERROR_CODE_NO_FILL));
        }
    }

    // ------------------------------------------------------------------ full screen

    /** No interstitial is requested: the listener is told "no fill" unless cancelled first. */
    public void showFullScreenAds(FragmentActivity activity, UEAdItem ueAdItem, String section, boolean loadAmazon,
                                  final InterstitialDFPFragment.OnInterstitialDFPFragmentListener listener) {
        if (listener != null) {
            mainHandler.postAtTime(() -> listener.onInterstitialFailedToLoad(ERROR_CODE_NO_FILL),
                    fullAdsToken, android.os.SystemClock.uptimeMillis());
        }
    }

    /** Drops the answers of full-screen requests not yet delivered. */
    public void cancelPendingFullAds() {
        mainHandler.removeCallbacksAndMessages(fullAdsToken);
    }

    // ------------------------------------------------------------------ native

    public interface OnFacebookNativeDFPViewListener {
        void onNativeViewContentAdLoaded(NativeAd nativeAd, UEAdItem adUnit);

        void onFacebookNativeViewContentAdLoaded(com.facebook.ads.NativeAd nativeAd, UEAdItem adUnit);

        void onNativeViewAdFailed(UEAdItem adUnit, int codeError);
    }

    /** No native ad is requested: the listener is told "no fill". */
    public void showNativeAds(Activity activity, final UEAdItem ueAdItem, final OnFacebookNativeDFPViewListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onNativeViewAdFailed(ueAdItem, ERROR_CODE_NO_FILL));
        }
    }

    /** Binds a loaded native ad into its view; with no ads here there is nothing to bind. */
    public void fillNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        if (nativeAd == null && nativeAdView != null) {
            nativeAdView.setVisibility(View.GONE);
        }
    }

    public void fillFacebookNativeView(Activity activity, com.facebook.ads.NativeAd nativeAd, ViewGroup adView) {
        if (nativeAd == null && adView != null) {
            adView.setVisibility(View.GONE);
        }
    }
}
