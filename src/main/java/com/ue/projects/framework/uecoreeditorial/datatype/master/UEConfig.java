/*
 * Parses the master's config node into feature flags, optional sub-configs, free extra strings,
 * three lists of URL fragments and an ordered fragment-to-tab map. fromJson builds a fresh
 * instance and fills its collections in place, so the collection getters never return null. Each
 * sub-config getter returns whatever its own parser returned; for didomi that is null when the
 * node is absent. UEMaster reads the package-private flags and getExtra.
 */
package com.ue.projects.framework.uecoreeditorial.datatype.master;

import com.ue.projects.framework.uecoreeditorial.parser.urlToTab.UrlElement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Master node "config" (see UEMaster for the format). */
public class UEConfig {

    private boolean compass;
    private boolean signwall;
    private boolean atomos;
    private boolean atomosAds;
    private UEPremiumConfig premiumConfig;
    private UETaboolaConfig taboolaConfig;
    private UEUsuarioContactoConfig usuarioContactoConfig;
    private UEDidomiConfig ueDidomiConfig;
    private UEPermutiveConfig uePermutiveConfig;
    private final Map<String, String> extra = new HashMap<>();
    private final List<String> openInWebInternally = new ArrayList<>();
    private final List<String> openInWebExternally = new ArrayList<>();
    private final List<String> embeddedWebViewExternally = new ArrayList<>();
    /**
     * A LinkedHashMap keeps insertion order. A repeated url keeps its first position but takes the
     * values of the last rule.
     */
    private final Map<String, UrlElement> urlToTab = new LinkedHashMap<>();

    public UEPremiumConfig getPremiumConfig() {
        return premiumConfig;
    }

    public UETaboolaConfig getTaboolaConfig() {
        return taboolaConfig;
    }

    public UEUsuarioContactoConfig getUsuarioContactoConfig() {
        return usuarioContactoConfig;
    }

    public UEDidomiConfig getUeDidomiConfig() {
        return ueDidomiConfig;
    }

    public UEPermutiveConfig getUePermutiveConfig() {
        return uePermutiveConfig;
    }

    /** URL fragments of the links opened in the in-app web view instead of natively. */
    public List<String> getOpenInWebInternally() {
        return openInWebInternally;
    }

    /** URL fragments of the links opened in the external browser. */
    public List<String> getOpenInWebExternally() {
        return openInWebExternally;
    }

    /** URL fragments of the links that leave an embedded web section for the browser. */
    public List<String> getEmbeddedWebViewExternally() {
        return embeddedWebViewExternally;
    }

    /** URL fragment -> native section tab, in the master's order. */
    public Map<String, UrlElement> getUrlToTab() {
        return urlToTab;
    }

    boolean isCompass() {
        return compass;
    }

    boolean isSignwall() {
        return signwall;
    }

    boolean isAtomos() {
        return atomos;
    }

    boolean isAtomosAds() {
        return atomosAds;
    }

    String getExtra(String key) {
        return extra.get(key);
    }

    static UEConfig fromJson(JSONObject json) {
        UEConfig config = new UEConfig();
        // A missing node gives every flag false, every sub-config unset and every collection
        // empty. UEMaster uses this for its empty master.
        if (json == null) return config;
        config.compass = json.optBoolean("compass", false);
        config.signwall = json.optBoolean("signwall", false);
        config.atomos = json.optBoolean("atomos", false);
        config.atomosAds = json.optBoolean("atomosAds", false);
        // Each sub-parser gets null when its key is absent or is not an object.
        // UEDidomiConfig.fromJson then returns null, so callers of getUeDidomiConfig must check
        // for it.
        config.premiumConfig = UEPremiumConfig.fromJson(json.optJSONObject("premium"));
        config.taboolaConfig = UETaboolaConfig.fromJson(json.optJSONObject("taboola"));
        config.usuarioContactoConfig = UEUsuarioContactoConfig.fromJson(json.optJSONObject("usuarioContacto"));
        config.ueDidomiConfig = UEDidomiConfig.fromJson(json.optJSONObject("didomi"));
        config.uePermutiveConfig = UEPermutiveConfig.fromJson(json.optJSONObject("permutive"));
        JSONObject extra = json.optJSONObject("extra");
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are stored as strings, so a numeric or boolean extra comes back from
                // getExtra as its text.
                config.extra.put(key, extra.optString(key));
            }
        }
        readStrings(json.optJSONArray("openInWebInternally"), config.openInWebInternally);
        readStrings(json.optJSONArray("openInWebExternally"), config.openInWebExternally);
        readStrings(json.optJSONArray("embeddedWebViewExternally"), config.embeddedWebViewExternally);
        JSONArray urlToTab = json.optJSONArray("urlToTab");
        if (urlToTab != null) {
            for (int i = 0; i < urlToTab.length(); i++) {
                JSONObject rule = urlToTab.optJSONObject(i);
                // Entries that are not objects, or that lack a non-empty url, are skipped;
                // idParent and idTab may still be null. For example,
                // [{"url":"/deportes","idTab":"t1"}] maps "/deportes" to an element built from a
                // null idParent and "t1".
                String url = rule != null ? UEMaster.optString(rule, "url") : null;
                if (url != null && !url.isEmpty()) {
                    config.urlToTab.put(url, new UrlElement(UEMaster.optString(rule, "idParent"), UEMaster.optString(rule, "idTab")));
                }
            }
        }
        return config;
    }

    private static void readStrings(JSONArray array, List<String> into) {
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            // The null fallback plus the empty check drop missing items and empty strings.
            // Non-string items such as numbers are kept as their text.
            String value = array.optString(i, null);
            if (value != null && !value.isEmpty()) into.add(value);
        }
    }
}
