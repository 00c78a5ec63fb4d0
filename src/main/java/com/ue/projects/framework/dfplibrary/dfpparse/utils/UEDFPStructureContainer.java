package com.ue.projects.framework.dfplibrary.dfpparse.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdSize;
import com.ue.projects.framework.dfplibrary.dfp.interstitial.InterstitialDFPSingleton;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdGeoDFP;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed ad structure (the edition's DFP file, Edition.getUrlDfp()): ad units per section,
 * each with its models and their slots, plus config values, geo GAM ids, the Amazon flag and the
 * video ads URL. Empty (not available) until parse() has read a file.
 *
 * Format (every key optional; the app's own DFPParser also reads "secciones" from this file):
 * <pre>
 * {
 *   "amazon": false,                          // hasToShowAmazonAds()
 *   "video_ads_url": "https://...",           // UEDFPHelper.getVideoAdsUrl()
 *   "config": { "video_key": "...", "dias_sin_interstitials": "3",
 *               "refresh_time": "30", "force_dinamic_ads": "false", ... },   // string values
 *   "geo": [ { "country": "US", "original_gam_id": "4375", "new_gam_id": "9999" } ],
 *   "adunits": {
 *     "portada": {                            // ad unit key (section id, "_" for "/")
 *       "ad_unit_id": "/4375/expansion/portada",
 *       "models": {
 *         "portadilla": [                     // model name -> slots
 *           { "id": "roba", "position": 3, "sizes": ["300x250", "300x600"],
 *             "dinamic": true, "hide_label": false, "preload": false, "refresh": false,
 *             "fixed_position": "", "delay": 0, "params": { "p": "1" },
 *             "ad_unit_id": "(optional, defaults to the unit's)", "facebook_id": "",
 *             "segment": "", "sufix": "", "url_ads": "" } ],
 *         "interstitial": [ { "id": "interstitial", "delay": 0 } ]
 *       }
 *     }
 *   }
 * }
 * </pre>
 */
public class UEDFPStructureContainer {

    private static final UEDFPStructureContainer INSTANCE = new UEDFPStructureContainer();

    /** adunit key -> model -> unit; replaced whole on each parse. */
    private volatile Map<String, Map<String, UEAdUnit>> adUnits = Collections.emptyMap();
    private final Map<String, String> config = Collections.synchronizedMap(new HashMap<>());
    private volatile Map<String, UEAdGeoDFP> geo = Collections.emptyMap();
    private volatile boolean available = false;
    private volatile boolean amazon = false;
    private volatile String videoAdsUrl = null;

    public static UEDFPStructureContainer getInstance() {
        return INSTANCE;
    }

    /**
     * Reads a DFP file. On a parse error the previous structure is kept and false comes back.
     */
    public boolean parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject root = new JSONObject(json);
            Map<String, Map<String, UEAdUnit>> units = new LinkedHashMap<>();
            JSONObject unitsJson = root.optJSONObject("adunits");
            if (unitsJson != null) {
                Iterator<String> keys = unitsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject unitJson = unitsJson.optJSONObject(key);
                    if (unitJson != null) {
                        units.put(key, parseModels(unitJson));
                    }
                }
            }
            Map<String, String> newConfig = new HashMap<>();
            JSONObject configJson = root.optJSONObject("config");
            if (configJson != null) {
                Iterator<String> keys = configJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    newConfig.put(key, configJson.optString(key));
                }
            }
            Map<String, UEAdGeoDFP> newGeo = new HashMap<>();
            JSONArray geoJson = root.optJSONArray("geo");
            if (geoJson != null) {
                for (int i = 0; i < geoJson.length(); i++) {
                    JSONObject g = geoJson.optJSONObject(i);
                    if (g != null && !TextUtils.isEmpty(g.optString("country"))) {
                        newGeo.put(g.optString("country"), new UEAdGeoDFP(g.optString("country"),
                                g.optString("original_gam_id"), g.optString("new_gam_id")));
                    }
                }
            }
            adUnits = units;
            synchronized (config) {
                config.clear();
                config.putAll(newConfig);
            }
            geo = newGeo;
            amazon = root.optBoolean("amazon", false);
            videoAdsUrl = root.has("video_ads_url") ? root.optString("video_ads_url") : null;
            available = true;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static Map<String, UEAdUnit> parseModels(JSONObject unitJson) {
        String unitAdId = unitJson.optString("ad_unit_id");
        Map<String, UEAdUnit> models = new LinkedHashMap<>();
        JSONObject modelsJson = unitJson.optJSONObject("models");
        if (modelsJson == null) {
            return models;
        }
        Iterator<String> keys = modelsJson.keys();
        while (keys.hasNext()) {
            String model = keys.next();
            JSONArray slots = modelsJson.optJSONArray(model);
            List<UEAdItem> items = new ArrayList<>();
            if (slots != null) {
                for (int i = 0; i < slots.length(); i++) {
                    JSONObject slot = slots.optJSONObject(i);
                    if (slot != null) {
                        items.add(parseItem(slot, unitAdId));
                    }
                }
            }
            models.put(model, new UEAdUnit(unitAdId, items));
        }
        return models;
    }

    private static UEAdItem parseItem(JSONObject slot, String unitAdId) {
        UEAdItem item = new UEAdItem();
        item.setId(slot.optString("id"));
        item.setAdUnitId(slot.optString("ad_unit_id", unitAdId));
        item.setAdUnitFacebookId(slot.optString("facebook_id"));
        item.setAdUnitSegment(slot.optString("segment"));
        item.setAdUnitSufix(slot.optString("sufix"));
        item.setUrlAds(slot.optString("url_ads"));
        item.setFixedPosition(slot.optString("fixed_position"));
        item.setPosition(slot.optInt("position", -1));
        item.setDelay(slot.optLong("delay", 0));
        item.setDinamic(slot.optBoolean("dinamic", false));
        item.setHideLabel(slot.optBoolean("hide_label", false));
        item.setPreload(slot.optBoolean("preload", false));
        item.setRefresh(slot.optBoolean("refresh", false));
        JSONArray sizesJson = slot.optJSONArray("sizes");
        List<AdSize> sizes = new ArrayList<>();
        if (sizesJson != null) {
            for (int i = 0; i < sizesJson.length(); i++) {
                AdSize size = parseSize(sizesJson.optString(i));
                if (size != null) {
                    sizes.add(size);
                }
            }
        }
        item.setSizes(sizes.toArray(new AdSize[0]));
        JSONObject paramsJson = slot.optJSONObject("params");
        if (paramsJson != null) {
            Iterator<String> keys = paramsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                item.getParams().putString(key, paramsJson.optString(key));
            }
        }
        return item;
    }

    /** "300x250" -> AdSize(300, 250); anything else -> null. */
    private static AdSize parseSize(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.toLowerCase().split("x");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isDFPStructureAvailable() {
        return available;
    }

    public boolean hasAdUnit(String adunit) {
        return adunit != null && adUnits.containsKey(adunit);
    }

    public boolean hasAdUnitModel(String adunit, String model) {
        Map<String, UEAdUnit> models = adunit != null ? adUnits.get(adunit) : null;
        return models != null && model != null && models.containsKey(model);
    }

    /**
     * A copy of the unit's model, its slots carrying section as content URL when they have none;
     * null when the structure has no such unit/model.
     */
    public UEAdUnit getAdUnit(String section, String adunit, String model) {
        Map<String, UEAdUnit> models = adunit != null ? adUnits.get(adunit) : null;
        UEAdUnit unit = models != null && model != null ? models.get(model) : null;
        if (unit == null) {
            return null;
        }
        UEAdUnit copy = unit.copy();
        if (!TextUtils.isEmpty(section)) {
            for (UEAdItem item : copy.getItems()) {
                if (TextUtils.isEmpty(item.getContentUrl())) {
                    item.setContentUrl(section);
                }
            }
        }
        return copy;
    }

    /**
     * Interstitials are shown only with a structure, a slot, and outside an interaction area
     * (settings, forms: InterstitialDFPSingleton).
     */
    public boolean hasToShowAds(FragmentActivity activity, String section, UEAdItem item) {
        return available && activity != null && item != null
                && !InterstitialDFPSingleton.getInstance().isInteractionArea();
    }

    public boolean hasToShowAmazonAds() {
        return available && amazon;
    }

    public String getConfigValue(String key) {
        return config.get(key);
    }

    public void setConfigValue(String key, String value) {
        config.put(key, value);
    }

    public UEAdGeoDFP getGeoDFP(String country) {
        return country != null ? geo.get(country) : null;
    }

    public String getVideoAdsUrl() {
        return videoAdsUrl;
    }

    public void setVideoAdsUrl(String videoAdsUrl) {
        this.videoAdsUrl = videoAdsUrl;
    }
}
