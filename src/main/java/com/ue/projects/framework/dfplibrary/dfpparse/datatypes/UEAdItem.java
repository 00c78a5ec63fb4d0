/*
 * Holds the settings of one ad slot as mutable fields with empty or neutral defaults; id, sizes
 * and params never become null because their setters swap null for an empty value. The copy
 * constructor duplicates the sizes array and the params Bundle, so a copy's sizes array and
 * targeting can be edited without reaching the source, while strings and AdSize elements stay
 * shared. getUEAdParams turns the Bundle into key/value text pairs.
 */
package com.ue.projects.framework.dfplibrary.dfpparse.datatypes;

import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad slot ("hueco") of an ad unit model: its type id ("roba", "megabanner", "interstitial",
 * "teads", "native"...), list position, sizes and targeting. Lists handed out by UEDFPHelper hold
 * copies, so callers may change them freely.
 */
public class UEAdItem {

    /**
     * isTypeTeads compares ignoring case, so an id of "Teads" also counts.
     */
    public static final String TYPE_TEADS = "teads";

    private String id = "";
    private String adUnitId = "";
    private String adUnitFacebookId = "";
    private String adUnitSegment = "";
    private String adUnitSufix = "";
    private String contentUrl = "";
    private String urlAds = "";
    private String fixedPosition = "";
    private int position = -1;
    private long delay = 0;
    private boolean dinamic = false;
    private boolean hideLabel = false;
    private boolean preload = false;
    private boolean refresh = false;
    /**
     * Empty rather than null so callers can loop over sizes without checks.
     */
    private AdSize[] sizes = new AdSize[0];
    private Bundle params = new Bundle();

    public UEAdItem() {
    }

    public UEAdItem(UEAdItem other) {
        this.id = other.id;
        this.adUnitId = other.adUnitId;
        this.adUnitFacebookId = other.adUnitFacebookId;
        this.adUnitSegment = other.adUnitSegment;
        this.adUnitSufix = other.adUnitSufix;
        this.contentUrl = other.contentUrl;
        this.urlAds = other.urlAds;
        this.fixedPosition = other.fixedPosition;
        this.position = other.position;
        this.delay = other.delay;
        this.dinamic = other.dinamic;
        this.hideLabel = other.hideLabel;
        this.preload = other.preload;
        this.refresh = other.refresh;
        // clone() copies the array only; the AdSize objects inside are the same ones the source
        // holds.
        this.sizes = other.sizes.clone();
        // The Bundle copy constructor copies the mapping, so putString on the copy's params leaves
        // the source slot's targeting unchanged.
        this.params = new Bundle(other.params);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Null becomes empty so code comparing ids never meets null.
        this.id = id != null ? id : "";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        // Unlike setId, null is stored as given; UEAdUnit.setAdUnitId treats a slot with a null id
        // as one to overwrite.
        this.adUnitId = adUnitId;
    }

    public String getAdUnitFacebookId() {
        return adUnitFacebookId;
    }

    public void setAdUnitFacebookId(String adUnitFacebookId) {
        this.adUnitFacebookId = adUnitFacebookId;
    }

    public String getAdUnitSegment() {
        return adUnitSegment;
    }

    public void setAdUnitSegment(String adUnitSegment) {
        this.adUnitSegment = adUnitSegment;
    }

    public String getAdUnitSufix() {
        return adUnitSufix;
    }

    public void setAdUnitSufix(String adUnitSufix) {
        this.adUnitSufix = adUnitSufix;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getUrlAds() {
        return urlAds;
    }

    public void setUrlAds(String urlAds) {
        this.urlAds = urlAds;
    }

    /** "bottom" for a slot pinned to the bottom of the screen (sticky), otherwise empty. */
    public String getFixedPosition() {
        return fixedPosition;
    }

    public void setFixedPosition(String fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    /** Position in the list the slot is inserted at, -1 when it has none. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public boolean isDinamic() {
        return dinamic;
    }

    public void setDinamic(boolean dinamic) {
        this.dinamic = dinamic;
    }

    public boolean isHideLabel() {
        return hideLabel;
    }

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isTypeTeads() {
        return TYPE_TEADS.equalsIgnoreCase(id);
    }

    public AdSize[] getSizes() {
        return sizes;
    }

    public void setSizes(AdSize[] sizes) {
        this.sizes = sizes != null ? sizes : new AdSize[0];
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        // A null Bundle is replaced by a new empty one; a non-null one is kept by reference, so
        // later changes the caller makes to it show up here.
        this.params = params != null ? params : new Bundle();
    }

    public void addParams(Bundle extra) {
        // putAll overwrites keys already present: with p=1 stored, an extra holding p=2 leaves
        // p=2; a null extra adds nothing.
        if (extra != null) {
            params.putAll(extra);
        }
    }

    /** The targeting params as key/value pairs (values as text). */
    public UEAdParam[] getUEAdParams() {
        List<UEAdParam> list = new ArrayList<>();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // String.valueOf gives text for any stored type, so an int 5 becomes "5"; a key mapped
            // to null keeps a null value rather than the text "null".
            list.add(new UEAdParam(key, value != null ? String.valueOf(value) : null));
        }
        // An empty Bundle gives an empty array, never null.
        return list.toArray(new UEAdParam[0]);
    }
}
