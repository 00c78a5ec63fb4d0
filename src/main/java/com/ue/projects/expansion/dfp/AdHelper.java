/*
 * Extends the ad helper to resolve ad unit names and to load banners and interstitials into slot
 * layouts. Ad unit names that are not in the structure are tried again with their last underscore
 * segment removed. Full-screen requests pass through several gates before an interstitial is asked
 * for: a visible consent notice, a screen counter for premium users that can open a subscription
 * screen instead, and a grace period of N days after first open. Banner loading hides or shows the
 * slot, the banner and its label depending on whether the item is dinamic and on the size that
 * loads. The static helpers work through the single instance from getInstance, which also holds
 * the flag that keeps structure downloads from overlapping.
 */
package com.ue.projects.expansion.dfp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdSize;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.SubscriptionSuccessActivity;
import com.ue.projects.expansion.parser.ParseDataTask;
import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.InterstitialDFPFragment;
import com.ue.projects.framework.dfplibrary.dfp.views.BannerDFPView;
import com.ue.projects.framework.dfplibrary.dfp.views.BannerView;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdParam;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdUnit;
import com.ue.projects.framework.dfplibrary.dfpparse.utils.UEDFPHelper;
import com.ue.projects.framework.dfplibrary.dfpparse.utils.UEDFPStructureContainer;
import com.ue.projects.framework.uecollections.adapters.PublicidadRecyclerAdapter;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UETaboolaConfig;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSListFragment;
import com.ue.projects.framework.ueregistro.UERegistroManager;

import io.didomi.sdk.Didomi;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The static helpers below reach instance state through getInstance, so static and instance calls
 * share the same structure lookups and the same download flag.
 */
public class AdHelper extends UEDFPHelper {

    /**
     * Created on the first call to getInstance and reused after that. There is no locking, so the
     * check-then-create step is not guarded against concurrent first calls.
     */
    private static AdHelper INSTANCE;

    public static AdHelper getInstance(){
        if(INSTANCE == null)
            INSTANCE = new AdHelper();

        return INSTANCE;
    }

    /**
     * Keys passed to getConfigValue. The flag keys count as enabled only when their value is
     * exactly the text "true".
     */
    public static final String CONFIG_PREMEM = "ofrecer_em_prem_cada_n_paginas";
    public static final String CONFIG_PREMEM_TIMES = "frecuencia_oferta_em_prem";
    public static final String CONFIG_RELOAD_AD_WHEN_VISIBILITY_CHANGES = "reload_ad_when_visibility_changes";
    public static String MATERIAS_PRIMAS_SECTION = "materias-primas";
    public static final String VALORES_SECTION = "fichas";
    public static final String INDICES_SECTION = "indices";
    public static final int MAX_CUSTOM_ROBAS_DIVISAS = 2;
    public static final int MAX_CUSTOM_ROBAS_INDICES = 2;

    /**
     * True while a structure download started by checkAdsStructure is in flight, so a second call
     * does not start another request. It is cleared when parsing finishes or when the request
     * fails.
     */
    private boolean checkingDfpStructure = false;

    /**
     * Sets the top and bottom default margins from the same dimension resource. If that resource
     * is missing, the exception is swallowed and the earlier margins stay as they were.
     */
    public void setDefaultMargins(Context context){
        try {
            setDefault_margin_bottom(context.getResources().getDimensionPixelOffset(R.dimen.dfp_margin_vertical));
            setDefault_margin_top(context.getResources().getDimensionPixelOffset(R.dimen.dfp_margin_vertical));
        } catch (Resources.NotFoundException e){

        }
    }

    /**
     * Builds the full name as prefix plus adunit, with slashes turned into underscores, and
     * returns the longest valid underscore prefix of it. Example: prefix "" and "mercados/bolsa"
     * give "mercados_bolsa". If only "mercados" is valid, that is returned. If no prefix is valid,
     * the unvalidated built name is returned. Null comes back only for a null adunit.
     */
    public static String getValidAdUnit(String prefix, String adunit) {
        if(adunit == null){
            return null;
        }
        adunit = prefix + adunit.replace("/", "_");
        String validAdUnit = findValidAdUnit(adunit);
        if (validAdUnit != null) {
            adunit = validAdUnit;
        }
        return adunit;
    }

    /**
     * Recursive search: a name the instance accepts is returned as is. Otherwise the last
     * underscore-separated segment is dropped and the shorter name is tried. A name with no
     * underscore left that is still invalid yields null.
     */
    private static String findValidAdUnit(String adunit) {
        if (getInstance().isAdUnitValid(adunit)){
            return adunit;
        } else {
            if (adunit.contains("_")) {
                String adunitParts[] = adunit.split("_");
                StringBuilder newAdunit = new StringBuilder();
                // The loop stops one short of the end so the final segment is left out. Parts are
                // re-joined with underscores, and the length check avoids a leading separator.
                for (int i = 0; i < adunitParts.length - 1; i++) {
                    if (newAdunit.length() == 0)
                        newAdunit.append(adunitParts[i]);
                    else
                        newAdunit.append("_").append(adunitParts[i]);
                }
                return findValidAdUnit(newAdunit.toString());
            } else {
                return null;
            }
        }
    }

    /**
     * Answers null when the structure has no entry for this adunit and model, so the base lookup
     * runs only for known pairs.
     */
    @Override
    public UEAdItem getCustomByModelInOrder(String section, String adunit, String model, int maxCustomAds) {
        if(UEDFPStructureContainer.getInstance().hasAdUnitModel(adunit,model))
        	return super.getCustomByModelInOrder(section, adunit, model, maxCustomAds);
        return null;
    }
    
    /**
     * Convenience overloads: each fills in an empty prefix, isTab false and/or a null listener,
     * then delegates to the full seven-argument version.
     */
    public synchronized void requestFullScreenAds(FragmentActivity activity, String section, String adunit, String adUnitFacebookId, FullscreenAdsListener listener) {
        requestFullScreenAds("", activity, section, adunit, adUnitFacebookId, listener);
    }

    public synchronized void requestFullScreenAds(FragmentActivity activity, String section, String adunit, String adUnitFacebookId) {
        requestFullScreenAds("", activity, section, adunit, adUnitFacebookId, null);
    }

    public synchronized void requestFullScreenAds(FragmentActivity activity, String section, String adunit, String adUnitFacebookId, boolean isTab) {
        requestFullScreenAds("", activity, section, adunit, adUnitFacebookId, isTab, null);
    }

    public synchronized void requestFullScreenAds(String prefix, FragmentActivity activity, String section, String adunit, String adUnitFacebookId) {
        requestFullScreenAds(prefix, activity, section, adunit, adUnitFacebookId, null);
    }

    public synchronized void requestFullScreenAds(String prefix, FragmentActivity activity, String section, String adunit, String adUnitFacebookId, FullscreenAdsListener listener) {
        requestFullScreenAds(prefix, activity, section, adunit, adUnitFacebookId, false, listener);
    }

    /**
     * Runs the gates in order: consent notice, premium screen counter, new-user grace period, then
     * ad unit resolution. Only when none of them returns early does it cancel pending full-screen
     * ads and request a new interstitial.
     */
    public synchronized void requestFullScreenAds(String prefix, FragmentActivity activity, String section, String adunit, String adUnitFacebookId, boolean isTab, FullscreenAdsListener listener) {

        // While the consent notice is on screen, no interstitial is requested. If the consent SDK
        // throws, the failure is only logged and the request goes on as if no notice were shown.
        try {
            if (Didomi.getInstance().isReady()    && Didomi.getInstance().isNoticeVisible() ) {
                return;
            }
        } catch (Exception e){
            Log.d("AdHelper", "requestFullScreenAds: Didomi Exception");
        }

        Log.d("AdHelper", "requestFullScreenAds" + section +  " | " + prefix + " | " + adunit + " | " + adUnitFacebookId);

        // COUNT_SCREENS in this private file holds the premium screen counter. Non-premium passes
        // store -1, which marks the next premium pass as the first one.
        SharedPreferences preferences = activity.getSharedPreferences("ofrecer_EM_premium", Context.MODE_PRIVATE);

        if (PurchaseManager.get(activity).isPremium() && !PurchaseManager.get(activity).isPremiumSwg() ){
            //lógica cada n screens
            int count = preferences.getInt("COUNT_SCREENS",0);
            // True only when the stored count is -1, which is what a non-premium pass leaves
            // behind. A missing key reads as 0 and is not counted as the first time.
            boolean firstTime = (count+1 == 0  ? true : false);
            boolean logged = UERegistroManager.getInstance().isUsuarioLogado(activity);

            // Premium users are counted only on their first pass, or when they are not logged in
            // and the offer flag is on. Anyone else returns here without an interstitial. After a
            // count that stays below the threshold, flow falls through to the interstitial gates
            // below.
            if( firstTime || (!logged && ofrecerLoginPremium())) {

                preferences.edit().putInt("COUNT_SCREENS", count + 1).apply();

                Log.d("ofrecer_EM_premium", "contador = " + (count+1));

                // Short-circuit: on the first pass the configured threshold is never read.
                // Otherwise ofrecerLoginPremiumTimes must parse as an integer. Example: a
                // threshold of 3 with stored count 2 means count+1 = 3, so the screen opens.
                if(firstTime || (count+1 >= ofrecerLoginPremiumTimes())){
                    Intent intent = new Intent(activity, SubscriptionSuccessActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FIRST_TIME", firstTime);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    // The reset to 0 means the next round starts counting again. Returning skips
                    // the interstitial for this request.
                    preferences.edit().putInt("COUNT_SCREENS", 0).apply(); //resetear el contador para empezar al volver.
                    return;
                }
            } else {
                return;
            }
        } else{
            // Any user who is not a non-SwG premium user resets the counter to -1. That makes the
            // first premium pass later count as firstTime.
            preferences.edit().putInt("COUNT_SCREENS", -1).apply(); //resetear el contador
        }

        // Grace period: a timestamp of 0 or less disables it, and so does a config value that is
        // empty or not all digits. Otherwise users whose first open falls inside the last N days
        // get no interstitial.
        long userFirstTimestamp = UECoreApplication.getInstance().getFechaPrimeraApertura(activity);
        if(userFirstTimestamp > 0) {
            String diasSinInterstitials = getDiasSinInterstitials();
            if(!TextUtils.isEmpty(diasSinInterstitials) && TextUtils.isDigitsOnly(diasSinInterstitials)){
                Calendar cal = Calendar.getInstance();
                // Example: with N = 3 the cutoff is now minus three days. A first open yesterday
                // is later than the cutoff, so the method returns.
                cal.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(diasSinInterstitials));
                if(userFirstTimestamp > cal.getTimeInMillis()){
                    return;
                }
            }
        }
        // Resolves the section through the underscore fallback. This returns null only when the
        // section itself is null.
        String adunitFilter = getValidAdUnit(prefix, section);
        if (adunitFilter == null) {
            return;
        }
        cancelPendingFullAds();
        showFullScreenAds(activity, adunitFilter, adunit, "interstitial", adUnitFacebookId, isTab, listener);
    }

    /**
     * Only for users with neither an in-app subscription nor web premium. The model must exist for
     * the raw adunit, and the resolved section is used to fetch the unit after its GAM id has been
     * updated.
     */
    private void showFullScreenAds(final FragmentActivity activity, final String section, final String adunit, String model, String adUnitFacebookId, boolean isTablet, final FullscreenAdsListener listener) {
        if(!PurchaseManager.get(activity).isSubscribed() && !UERegistroManager.getInstance().isPremiumWeb(activity)){
            if (!UEDFPStructureContainer.getInstance().hasAdUnitModel(adunit,model)) {
                return;
            }
	        UEAdUnit adUnit = Utils.updateDFPGamId(activity,UEDFPStructureContainer.getInstance().getAdUnit(section, adunit, model));
	        if(adUnit==null) {
	        	return;
	        }
            // The first item of the unit supplies the delay used for timing and is the item
            // checked by hasToShowAds.
            final UEAdItem item = adUnit.getItem(0);
            
	        final long timeStart = Calendar.getInstance().getTimeInMillis();
            boolean hasToShowAds = UEDFPStructureContainer.getInstance().hasToShowAds(activity, section, item);
            if(hasToShowAds){
            	// The custom item for the model is the one actually shown. A non-empty
            	// adUnitFacebookId replaces its content URL.
            	UEAdItem customItem = getCustomByModelInOrder(section, adunit,model, 0);
                if (!TextUtils.isEmpty(adUnitFacebookId)) {
                    customItem.setContentUrl(adUnitFacebookId);
                }
                showFullScreenAds(activity, customItem, section, Utils.isAmazonAdsEnabled(), new InterstitialDFPFragment.OnInterstitialDFPFragmentListener() {
                    @Override
                    public boolean isStateSaved() {
                        return activity.getSupportFragmentManager().isStateSaved();
                    }

                    @Override
                    public void onInterstitialLoaded() {
                        // Load time tracked excludes the configured delay. Example: start 1000 ms,
                        // delay 500 ms, loaded at 2300 ms gives 800 ms.
                        long now = Calendar.getInstance().getTimeInMillis();
                        long delay = item.getDelay();
                        long time = now - (timeStart + delay);
                        StatsTracker.trackFabricInterstitialRequestTime(activity, time);
                        if (listener != null) listener.onLoaded();
                    }

                    @Override
                    public void onInterstitialClosed() {

                    }

                    @Override
                    public void onInterstitialOpened() {

                    }

                    @Override
                    public void onInterstitialFailedToLoad(int statusCode) {
                        Log.i("DFP_2", "FAILED INTERSTITIAL error = " + statusCode);
                    }
                });
            }
        }
    }

    /**
     * Like the other lookups here, the adunit is resolved through the underscore fallback before
     * the base query. Null is returned only for a null adunit.
     */
    @Override
    public Integer[] getAdsPositionsByModel(String adunit, String model) {
        adunit = getValidAdUnit("", adunit);
        if (adunit == null) {
            return null;
        }
        return super.getAdsPositionsByModel(adunit, model);
    }

    @Override
    public List<UEAdItem> getAdsListByModel(String adunit, String model, String section) {
        adunit = getValidAdUnit("", adunit);
        if (adunit == null) {
            return null;
        }
        return super.getAdsListByModel(adunit, model, section);
    }

    /**
     * Same lookup as getAdsListByModel, but the returned slot list is passed through the GAM id
     * update using the context.
     */
    public List<UEAdItem> getAdsListByModelGeoDFP(Context context, String adunit, String model, String section) {
        adunit = getValidAdUnit("", adunit);
        if (adunit == null) {
            return null;
        }
        return Utils.updateDFPHuecosListGamId(context,super.getAdsListByModel(adunit, model, section));
    }

    /**
     * Prefix-aware variants: the prefix is prepended before the slash replacement and fallback,
     * just as in getValidAdUnit.
     */
    public Integer[] getAdsPositionsByModel(String prefix, String adunit, String model) {
        adunit = getValidAdUnit(prefix, adunit);
        if (adunit == null) {
            return null;
        }
        return super.getAdsPositionsByModel(adunit, model);
    }

    public List<UEAdItem> getAdsListByModelWithPrefix(String prefix, String adunit, String model, String section) {
        adunit = getValidAdUnit(prefix, adunit);
        if (adunit == null) {
            return null;
        }
        return super.getAdsListByModel(adunit, model, section);
    }

    public List<UEAdItem> getAdsListByModelGeoDFPWithPrefix(Context context,String prefix, String adunit, String model, String section) {
        adunit = getValidAdUnit(prefix, adunit);
        if (adunit == null) {
            return null;
        }
        return Utils.updateDFPHuecosListGamId(context,super.getAdsListByModel(adunit, model, section));
    }

    /**
     * Sorts the list returned by the base class in place, by ascending position. Example: items at
     * 7, 2, 4 come back as 2, 4, 7.
     */
    @Override
    public List<UEAdItem> getAdsListTypeDetail(String model, String section) {
        List<UEAdItem> result = super.getAdsListTypeDetail(model, section);
        Collections.sort(result, new Comparator<UEAdItem>() {
            @Override
            public int compare(UEAdItem uEAdItem, UEAdItem uEAdItem1) {
                return Integer.valueOf(uEAdItem.getPosition()).compareTo(
                        uEAdItem1.getPosition());
            }
        });
        return result;
    }

    /**
     * Sorts the base class array in place into ascending numeric order.
     */
    @Override
    public Integer[] getAdsTypeDetailPositions(String section) {
        Integer[] result = super.getAdsTypeDetailPositions(section);
        Arrays.sort(result, new Comparator<Integer>() {
            @Override
            public int compare(Integer int1, Integer int2) {
                return int1.compareTo(int2);
            }
        });
        return result;
    }


    /**
     * Called only from the interstitial load callback, after the load time has been tracked.
     */
    public static interface FullscreenAdsListener{
        public void onLoaded();
    }

    /**
     * The override always passes showAndHide as false, so only the item's own dinamic flag or
     * forceDinamicAd can hide the slot before loading.
     */
    @Override
    public void showAds(UEBannerView ueBannerView, UEAdItem ueAdItem, boolean loadAmazon, final OnBannerViewListener onBannerDFPViewListener) {
        this.showAds(ueBannerView, ueAdItem, loadAmazon, onBannerDFPViewListener, false);
    }

    /**
     * The parent of the banner is treated as the slot. Its txtbanner child is the label, except
     * for Teads items, which get no label. Visibility is set before loading and corrected again in
     * the callbacks.
     */
    public void showAds(final UEBannerView ueBannerView, final UEAdItem ueAdItem, final boolean loadAmazon, final OnBannerViewListener onBannerDFPViewListener, final boolean showAndHide) {

        // Dinamic slots stay GONE until an ad loads, so an empty slot takes no space. Non-dinamic
        // slots are shown at once.
        final boolean dinamic = (ueAdItem.isDinamic() || showAndHide || forceDinamicAd());
        View huecoView;
        if (ueBannerView.getParent() instanceof View){
        	huecoView = (View) ueBannerView.getParent();
        }
        else{
        	huecoView = null;
        }
        View view;
        if ((ueBannerView.getParent() instanceof ViewGroup)  &&  !ueAdItem.isTypeTeads()) {
            view = ((ViewGroup) ueBannerView.getParent()).findViewById(R.id.txtbanner);
        } else {
            view = null;
        }
        
        if (huecoView!=null){
        	huecoView.setVisibility(View.VISIBLE);
        }
        if (view!=null){
        	view.setVisibility(View.VISIBLE);
        }
        ueBannerView.setVisibility(View.VISIBLE);
        if (dinamic){
        	if (huecoView!=null){
            	huecoView.setVisibility(View.GONE);	
            }
            ueBannerView.setVisibility(View.GONE);
        }
        // The label is hidden up front when the item asks for no label, or when the slot is
        // dinamic. It reappears on load only if the item's hide flag is false.
        if (view!=null && (ueAdItem.isHideLabel() || dinamic)) {
            view.setVisibility(View.GONE);
        }
        final View viewHueco = huecoView;
        final View txtBanner = view;

        // The wrapping listener adjusts visibility first and then forwards the event to the
        // caller's listener, when there is one.
        super.showAds(ueBannerView, ueAdItem, loadAmazon, new OnBannerViewListener() {
            @Override
            public void onBannerViewAdLoaded() {
            	if (viewHueco!=null){
                	viewHueco.setVisibility(View.VISIBLE);	
                }
            	ueBannerView.setVisibility(View.VISIBLE);
            	if (txtBanner!=null && !ueAdItem.isHideLabel()) {
                    txtBanner.setVisibility(View.VISIBLE);
                }
                if (txtBanner!=null) {
                    AdSize adSize = ueBannerView.getAdViewSize();

                    // A "roba" item that loads with a reported height of 299 has its label hidden.
                    if (ueAdItem.getId().equalsIgnoreCase("roba") && adSize != null && adSize.getHeight() == 299) {
                        txtBanner.setVisibility(View.GONE);
                    }
                    // A 1x1 size is treated as nothing to show. Dinamic slots collapse entirely,
                    // while others keep their space and only make the label invisible.
                    if (adSize != null && adSize.getHeight() == 1 && adSize.getWidth() == 1) {
                        if (dinamic){
                        	if (viewHueco!=null){
                            	viewHueco.setVisibility(View.GONE);	
                            }
                            ueBannerView.setVisibility(View.GONE);
                        } else {
                            txtBanner.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                if (onBannerDFPViewListener!=null){
                	onBannerDFPViewListener.onBannerViewAdLoaded();	
                }
            }

            @Override
            public void onBannerViewAdFailedToLoad(int errorCode) {
                // On failure, only dinamic slots are collapsed. Non-dinamic slots keep their
                // reserved space.
                if (dinamic){
                	if (viewHueco!=null){
                    	viewHueco.setVisibility(View.GONE);	
                    }
                    ueBannerView.setVisibility(View.GONE);
                    if (txtBanner!=null) {
                        txtBanner.setVisibility(View.GONE);
                    }
                }

                if (onBannerDFPViewListener!=null){
                	onBannerDFPViewListener.onBannerViewAdFailedToLoad(errorCode);	
                }
            }
        });

    }

    /**
     * Teads ids must be numeric text. Integer.parseInt throws NumberFormatException otherwise.
     */
    @Override
    protected int getTeadsId(String id) {
        return Integer.parseInt(id);
    }

    @Override
    protected String geTeadsPageSlotUrl() {
        return "www.expansion.com";
    }

    /**
     * Does nothing if the slot or item is null. With onlyMaxSize false, it first reserves the
     * tallest height so the layout does not jump. With true, it skips that step and the loader
     * treats the slot as dinamic.
     */
    public void loadBannerView(UEAdItem adItem, View viewHueco, boolean onlyMaxSize, OnBannerViewListener onBannerViewListener) {
        if(viewHueco == null || adItem ==null){
            return;
        }

        if(!onlyMaxSize) {
            setMaxSize(adItem, viewHueco);
        }
        startLoadDefaultHuecoList(viewHueco, adItem, null, onlyMaxSize, onBannerViewListener);
    }

    /**
     * Finds the banner and label inside the slot view by id, then applies the same sizing as the
     * three-argument version.
     */
    public void setMaxSize(UEAdItem ueAdItem, View v) {
        if(ueAdItem == null){
            return;
        }

        // Marcar tamaño mínimo para que no salte
        final UEBannerView bannerViewHueco = v.findViewById(R.id.bannerview);
        final View txtBanner = v.findViewById(R.id.txtbanner);

        setMaxSize(ueAdItem, bannerViewHueco, txtBanner);
    }

    /**
     * Returns without change when the banner is missing or detached from a context. Otherwise it
     * sets the label visibility from the item's hide flag and the banner's minimum height from
     * getMaxSize, converted from dp to pixels.
     */
    public void setMaxSize(UEAdItem ueAdItem, UEBannerView bannerViewHueco, View txtBanner) {
        if(ueAdItem == null){
            return;
        }

        if (bannerViewHueco == null || bannerViewHueco.getContext() == null) {
            return;
        }
        int height = getMaxSize(ueAdItem);

        if (txtBanner!=null){
            txtBanner.setVisibility(ueAdItem.isHideLabel() ? View.GONE : View.VISIBLE);
        }
        bannerViewHueco.setMinimumHeight(com.ue.projects.framework.uecoreeditorial.utils.Utils.dpToPx(bannerViewHueco.getContext(), height));
    }

    /**
     * Same minimum-height rule applied to any view, with no label handling. A dinamic item yields
     * 0.
     */
    public void setMaxSizeView(UEAdItem ueAdItem, View v) {
        if(ueAdItem == null){
            return;
        }

        int height = getMaxSize(ueAdItem);
        v.setMinimumHeight(com.ue.projects.framework.uecoreeditorial.utils.Utils.dpToPx(v.getContext(),height));
    }

    /**
     * Tallest declared height in dp, or 0 for dinamic items, which reserve no space. Example:
     * sizes 300x250 and 300x600 give 600.
     */
    public int getMaxSize(UEAdItem ueAdItem){
        int height = 0;

        boolean dinamic = ueAdItem.isDinamic() || forceDinamicAd();
        if (!dinamic){
            // Buscamos qué tamaño es de los que tiene, y es el máximo.
            for (AdSize a : ueAdItem.getSizes()) {
                if (a.getHeight() > height) {
                    height = a.getHeight();
                }
            }
        }
        return height;
    }

    /**
     * Overloads default onlyMaxSize to false and the listener to null.
     */
    public void startLoadDefaultHuecoList(View viewHueco, UEAdItem ueAdItem, RecyclerView.Adapter recyclerViewAdapter) {
        startLoadDefaultHuecoList(viewHueco,ueAdItem,recyclerViewAdapter,false);
    }

    public void startLoadDefaultHuecoList(View viewHueco, UEAdItem ueAdItem, RecyclerView.Adapter recyclerViewAdapter, boolean onlyMaxSize) {
        startLoadDefaultHuecoList(viewHueco, ueAdItem, recyclerViewAdapter, onlyMaxSize, null);
    }

    /**
     * Rebuilds the banner container with a centered publicity label on top and the original first
     * child below it. The child is re-added with wrap-content size, horizontal centering and 60 px
     * top padding. If there is no first child, the container is left alone.
     */
    public void addBannerTextView(Context context, UEBannerView robaDFPView) {
        if (robaDFPView != null) {
            // Añadimos arriba del todo la etiqueta publicidad para que siempre aparezca
            TextView tv = new TextView(context);
            tv.setText(R.string.publicidad);
            tv.setTextSize(10);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            tv.setLayoutParams(layoutParams);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ContextCompat.getColor(context, R.color.publi_title));

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The cast assumes the first child is a BannerDFPView. It is removed with all other
            // children and then added back after the label.
            BannerDFPView view = (BannerDFPView) robaDFPView.getChildAt(0);
            // Cambiamos ahora las características del view para que este centrado
            if (view != null) {
                view.setLayoutParams(layoutParams);
                view.setPadding(0, 60, 0, 0);
                robaDFPView.removeAllViews();
                robaDFPView.addView(tv);
                robaDFPView.addView(view);
            }
        }
    }

    /**
     * Loads one slot. A BannerView slot or a Teads item is used directly with no label. Otherwise
     * the banner and label are looked up inside it. After a load or a failure, the recycler
     * adapter, if given, is told to refresh the slot's row.
     */
    public void startLoadDefaultHuecoList(View viewHueco, UEAdItem ueAdItem, RecyclerView.Adapter recyclerViewAdapter, boolean onlyMaxSize, OnBannerViewListener onBannerViewListener) {
        // Se carga el hueco
        final RecyclerView.Adapter finalRecyclerViewAdapter = recyclerViewAdapter;
        // onlyMaxSize counts as dinamic here, so a slot whose height was not reserved stays hidden
        // until it loads.
        boolean dinamic = (ueAdItem.isDinamic() || onlyMaxSize || forceDinamicAd());

        View bannerViewAux = viewHueco;
        View txtBannerTmp = null;
        if(!(viewHueco instanceof BannerView) && !ueAdItem.isTypeTeads()) {
            bannerViewAux = viewHueco.findViewById(R.id.bannerview);
            txtBannerTmp = viewHueco.findViewById(R.id.txtbanner);
        }

        final View bannerView = bannerViewAux;
        final View txtBanner = txtBannerTmp;

        // If no banner view is found, nothing is loaded, but the debug label step below still
        // runs.
        if (bannerView != null) {
            if (dinamic){
                bannerView.setVisibility(View.GONE);
                viewHueco.setVisibility(View.GONE);
            }

            if (txtBanner != null) {
                if (ueAdItem.isHideLabel() || dinamic) {
                    txtBanner.setVisibility(View.GONE);
                }
            }
            final View finalViewHueco = viewHueco;
            final boolean finalDinamic = dinamic;
            // Goes through this class's four-argument showAds, which also toggles the banner's
            // parent. The callbacks below then adjust the slot passed in.
            showAds(bannerView, ueAdItem, hasToLoadAmazon(), new OnBannerViewListener() {
                @Override
                public void onBannerViewAdLoaded() {
                    finalViewHueco.setVisibility(View.VISIBLE);
                    bannerView.setVisibility(View.VISIBLE);

                    if (txtBanner != null && !ueAdItem.isHideLabel()) {
                        txtBanner.setVisibility(View.VISIBLE);
                    }
                    if (txtBanner != null && bannerView instanceof UEBannerView) {
                        UEBannerView ueBannerView = (UEBannerView) bannerView;
                        AdSize adSize = ueBannerView.getAdViewSize();
                        if (adSize != null && adSize.getHeight() == 1 && adSize.getWidth() == 1) {
                            if (finalDinamic) {
                                finalViewHueco.setVisibility(View.GONE);
                                bannerView.setVisibility(View.GONE);
                            } else {
                                txtBanner.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (ueAdItem.getId().equalsIgnoreCase("roba") && adSize != null && adSize.getHeight() == 299) {
                            txtBanner.setVisibility(View.GONE);
                        }
                    }
                    if (finalRecyclerViewAdapter != null) {
                        // A row is refreshed alone only when the position is set and inside the
                        // adapter's range. Otherwise the whole data set is refreshed.
                        if (ueAdItem.getPosition() != -1 && ueAdItem.getPosition() < finalRecyclerViewAdapter.getItemCount()) {
                            finalRecyclerViewAdapter.notifyItemChanged(ueAdItem.getPosition());
                        } else {
                            finalRecyclerViewAdapter.notifyDataSetChanged();
                        }

                    }
                    if (onBannerViewListener!=null){
                        onBannerViewListener.onBannerViewAdLoaded();
                    }
                }

                @Override
                public void onBannerViewAdFailedToLoad(int errorCode) {
                    if (finalDinamic) {
                        finalViewHueco.setVisibility(View.GONE);
                        bannerView.setVisibility(View.GONE);

                        if (txtBanner != null) {
                            txtBanner.setVisibility(View.GONE);
                        }
                    }
                    // A CMS list adapter is first asked to hide the slot's item. Then the row at
                    // the known position, or the whole data set when the position is -1, is
                    // refreshed.
                    if(finalRecyclerViewAdapter != null) {
                        if(finalRecyclerViewAdapter instanceof UECMSListFragment.CMSListArrayAdapter) {
                            ((UECMSListFragment.CMSListArrayAdapter) finalRecyclerViewAdapter).hideHueco(ueAdItem, null);
                        }
                        if(ueAdItem.getPosition() != -1){
                            finalRecyclerViewAdapter.notifyItemChanged(ueAdItem.getPosition());
                        }
                        else{
                            finalRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                    if (onBannerViewListener!=null){
                        onBannerViewListener.onBannerViewAdFailedToLoad(errorCode);
                    }
                }
            });
        }
        // Debug text replaces the label only when both debug preferences are on.
        showDebugAdsInfo(viewHueco, ueAdItem, txtBanner);
    }

    /**
     * Static loader for layouts that have a divider next to the label. Amazon loading follows the
     * structure container's setting rather than hasToLoadAmazon. Label and divider are shown or
     * hidden together.
     */
    public static void loadDFPBanner(View viewHueco, UEAdItem ueAdItem, RecyclerView.Adapter recyclerViewAdapter) {
        // Se carga el hueco
        View bannerViewAux = viewHueco;

        if(!ueAdItem.isTypeTeads() ) {
            bannerViewAux = viewHueco.findViewById(R.id.bannerview);
        }
        final TextView txtBanner = viewHueco.findViewById(R.id.txtbanner);
        final View divider = viewHueco.findViewById(R.id.divider);
        final View bannerView = bannerViewAux;

        if (bannerViewAux != null) {
            boolean amazon = UEDFPStructureContainer.getInstance().hasToShowAmazonAds();
            getInstance().showAds(bannerView, ueAdItem, amazon, new OnBannerViewListener() {
                @Override
                public void onBannerViewAdLoaded() {
                    if (txtBanner != null) {
                        // The banner is cast to UEBannerView only when a label exists. The "roba"
                        // item with a 299 height hides both label and divider, as in showAds.
                        AdSize adSize = ((UEBannerView) bannerView).getAdViewSize();
                        if (ueAdItem.getId().equalsIgnoreCase("roba") && adSize != null && adSize.getHeight() == 299) {
                            txtBanner.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                        } else {
                            txtBanner.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                        }
                    }
                    bannerView.setVisibility(View.VISIBLE);

                    if (recyclerViewAdapter != null) {
                        if (ueAdItem.getPosition() != -1 && ueAdItem.getPosition() < recyclerViewAdapter.getItemCount()) {
                            recyclerViewAdapter.notifyItemChanged(ueAdItem.getPosition());
                        } else {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }

                    }
                }

                @Override
                public void onBannerViewAdFailedToLoad(int errorCode) {
                    if (txtBanner != null) {
                        txtBanner.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }
                    bannerView.setVisibility(View.GONE);

                    // On failure, the banner is hidden, a PublicidadRecyclerAdapter is asked to
                    // hide the slot, and the row or, for position -1, the whole list is refreshed.
                    if (recyclerViewAdapter != null) {
                        if (recyclerViewAdapter instanceof PublicidadRecyclerAdapter) {
                            ((PublicidadRecyclerAdapter) recyclerViewAdapter).hideHueco(ueAdItem, null);
                        }
                        if (ueAdItem.getPosition() != -1) {
                            recyclerViewAdapter.notifyItemChanged(ueAdItem.getPosition());
                        } else {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Skips when the slot, its context or the label is missing. Otherwise it applies the debug
     * label only when both DEBUG_MODE_ENABLED and use_publi_debug are true in the default
     * preferences.
     */
    public static void showDebugAdsInfo(View viewHueco, UEAdItem ueAdItem, View txtBanner) {
        if (viewHueco==null||viewHueco.getContext()==null||txtBanner==null) {
            return;
        }
        Context context = viewHueco.getContext();
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DEBUG_MODE_ENABLED", false) &&
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_publi_debug", false)) {
            showDebugAdsInfoContent(context, txtBanner, ueAdItem);
        }
    }

    /**
     * The label shows the ad unit id. Tapping it copies the full item description from
     * getStringAdItem to the clipboard and shows a toast.
     */
    public static void showDebugAdsInfoContent(Context context, View txtBanner, UEAdItem ueAdItem) {
        String str = ueAdItem.getAdUnitId();
        ((TextView) txtBanner).setText(str);
        String fullText = getStringAdItem(ueAdItem);
        txtBanner.setOnClickListener(view -> {
            copyText(context, fullText);
            Toast.makeText(context, "Texto copiado", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * One line joining the item's fields with " | " separators. Only the tipo and position fields
     * are separated by a double space instead.
     */
    public static String getStringAdItem(UEAdItem ueAdItem) {
        String fullText = "adUnitFacebookId:" +
                ueAdItem.getAdUnitFacebookId() +
                " | " +
                "adUnitId: " +
                ueAdItem.getAdUnitId() +
                " | " +
                "adUnitSegment: " +
                ueAdItem.getAdUnitSegment() +
                " | " +
                "adUnitSufix: " +
                ueAdItem.getAdUnitSufix() +
                " | " +
                "contentUrl: " +
                ueAdItem.getContentUrl() +
                " | " +
                "delay: " +
                ueAdItem.getDelay() +
                " | " +
                "fixedPosition: " +
                ueAdItem.getFixedPosition() +
                " | " +
                "tipo: " +
                ueAdItem.getId() +
                "  " +
                "position: " +
                ueAdItem.getPosition() +
                " | " +
                "preload: " +
                ueAdItem.isPreload() +
                " | " +
                "refresh: " +
                ueAdItem.isRefresh() +
                " | " +
                "sizes: " +
                getAdSizes(ueAdItem.getSizes()) +
                " | " +
                "params: " +
                getAdParams(ueAdItem.getUEAdParams()) +
                " | " +
                "urlAds: " +
                ueAdItem.getUrlAds();
        return fullText;
    }

    /**
     * Formats the sizes as a bracketed list, with a comma after each entry except the last.
     * Example: two sizes give "[(height:250, width:300),(height:600, width:300)]". A null array
     * gives "[]".
     */
    private static String getAdSizes(AdSize[] adSizes) {
        int i = 0;
        String str = "[";
        if (adSizes != null) {
            for (AdSize k: adSizes) {
                str += "(height:"+k.getHeight()+", width:"+k.getWidth();
                if (i== adSizes.length - 1) {
                    str += ")";
                } else {
                    str += "),";
                }
                i++;
            }
        }

        str += "]";
        return str;
    }

    /**
     * Same bracketed format for key:value parameter pairs. A null array gives "[]".
     */
    private static String getAdParams(UEAdParam[] ueAdParams) {
        int i = 0;
        String str = "[";
        if (ueAdParams != null) {
            for (UEAdParam p: ueAdParams) {
                str += "("+p.getKey()+":"+p.getValue();
                if (i== ueAdParams.length - 1) {
                    str += ")";
                } else {
                    str += "),";
                }
                i++;
            }
        }

        str += "]";
        return str;
    }

    /**
     * Puts the text on the system clipboard as plain text with an empty label.
     */
    private static void copyText(Context context, String str) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", str);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * False unless the master is initialized, the context is not null, and both the config and its
     * Taboola section exist. In that case the Taboola flag is returned as is.
     */
    public static boolean isTaboolaEnable(Context context){
        if(UEMaster.isInitialized() && context != null && UEMaster.getMaster(context).getmConfig() != null){
            UETaboolaConfig dataTaboola = UEMaster.getMaster(context).getmConfig().getTaboolaConfig();
            if(dataTaboola != null){
                return dataTaboola.getUsaTaboola();
            }
        }
        return false;
    }

    /**
     * Starts a structure download only when no structure is available yet, the edition has a
     * non-empty DFP URL, and no download is already running. The JSON is parsed through
     * ParseDataTask, and then the geo DFP data is updated.
     */
    public static void checkAdsStructure(final Context context) {

        if (context == null)
            return;

        if (!isDFPStructureAvailable() && UEMaster.isInitialized() && !TextUtils.isEmpty(UEMaster.getMaster(context).getEdition().getUrlDfp()) && !getInstance().checkingDfpStructure) {
            getInstance().checkingDfpStructure = true;
            String urlString = UEMaster.getMaster(context).getEdition().getUrlDfp();

            if(urlString == null) {
                return;
            }

            final String finalUrlDfp = urlString;
            // Each outcome clears the in-flight flag: success clears it in parseJson and again in
            // onFinish, and an error clears it in onError.
            VolleyConnection.Companion.getInstance(context).createGetRequest(finalUrlDfp, true, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String result) {

                    new ParseDataTask<>(new ParseDataTask.OnParseTaskListener<Boolean>() {
                        @Override
                        public void onFinish(Boolean aBoolean) {
                            getInstance().checkingDfpStructure = false;
                        }

                        @Override
                        public Boolean parseJson(String rawJson) {
                            initAndroidStructureWithJson(context, rawJson);
                            Utils.updateGeoDFPData(context);
                            getInstance().checkingDfpStructure = false;
                            return true;
                        }
                    }).execute(result);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // The failure is tracked with its HTTP status only when a response arrived.
                    // Errors without a response are not tracked, but the flag is still cleared.
                    if(volleyError.networkResponse != null){
                        StatsTracker.trackFallaFichero(context, "DFP",finalUrlDfp,volleyError.networkResponse.statusCode);
                    }
                    getInstance().checkingDfpStructure = false;
                }
            });
        }
    }

    /**
     * Enabled only when the config value for CONFIG_PREMEM is exactly "true". A missing value
     * gives false.
     */
    public Boolean ofrecerLoginPremium(){
        String value = getConfigValue(CONFIG_PREMEM);
        return TextUtils.equals("true",value);
    }

    /**
     * Integer.valueOf throws NumberFormatException when the value is missing or not numeric. In
     * requestFullScreenAds it is read only on non-first passes.
     */
    public Integer ofrecerLoginPremiumTimes(){
        return Integer.valueOf(getConfigValue(CONFIG_PREMEM_TIMES));
    }

    /**
     * Enabled only when the config value is exactly "true". Anything else, including a missing
     * value, turns reloading off.
     */
    @Override
    public boolean reloadAdsWhenVisibilityChanges() {
        String value = getConfigValue(CONFIG_RELOAD_AD_WHEN_VISIBILITY_CHANGES);
        return TextUtils.equals("true",value);
    }

}
