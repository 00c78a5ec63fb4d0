package com.ue.projects.framework.uecoreeditorial.datatype.master;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The master: the app's remote configuration, loaded at start by
 * {@code UECoreApplication.initMaster} and cached in PersistentData (key {@link #PREF_MASTER_JSON})
 * so that a later start without network still has one.
 * <p>
 * Format (every key optional):
 * <pre>
 * {
 *   "logoName": "logo_drawable_name",          // bundled drawable for the action bar logo
 *   "logoUrl": "https://host/logo.png",         // remote logo, used when logoName is empty
 *   "replacementDomains": {"old.host": "new.host"},  // host rewrites for every loaded URL
 *   "edition": {
 *     "urlMenu": "...", "urlMenuConfig": "...", "urlMenuNavBar": "...", "showNavBar": true,
 *     "urlDfp": "...", "urlNotifServices": "...", "urlUserGeo": "...", "urlVideoCms": "...",
 *     "codCsp": "...",
 *     "configuration": {"key": "value"}
 *   },
 *   "config": {
 *     "compass": false, "signwall": true, "atomos": false, "atomosAds": false,
 *     "extra": {"key": "value"},                 // getConfigExtraParam(key)
 *     "openInWebInternally": ["url fragment"],   // links shown in the in-app web view
 *     "openInWebExternally": ["url fragment"],   // links sent to the browser
 *     "embeddedWebViewExternally": ["url fragment"],  // links leaving an embedded web section
 *     "urlToTab": [{"url": "url fragment", "idParent": "section id", "idTab": "tab id"}],
 *     "premium": {
 *       "subscriptionWeb": [{"idApp", "idWeb", "idProductoWeb", "title", "subtitle", "price",
 *                            "description", "titleButton", "paywall": bool, "recommended": bool,
 *                            "consentAccess": bool}],
 *       "specialOffer": {"text": "..."}
 *     },
 *     "taboola": {"usaTaboola": false},
 *     "usuarioContacto": {"equipoMoviles", "atencionCliente", "atencionClienteCC"},
 *     "didomi": {"textAccept", "textAcceptSubs", "textAcceptScreenLock", "textCancel",
 *                "textCancelSubs", "textVendors"},
 *     "permutive": {"apiKey", "projectId"}
 *   }
 * }
 * </pre>
 */
public class UEMaster {

    public interface MasterInterface {
        void onMasterInitialized();

        void onMasterError(String error);
    }

    public static final String PREF_MASTER_JSON = "ue_master_json";
    private static final String TAG = "UEMaster";

    private static UEMaster sMaster;
    private static boolean sInitialized = false;

    /** The "config" node; never null. Read as a field by Kotlin callers. */
    public UEConfig mConfig;
    private Edition mEdition;
    private String mLogoName;
    private String mLogoUrl;
    private final HashMap<String, String> mReplacementDomains = new HashMap<>();

    private UEMaster() {
        mConfig = UEConfig.fromJson(null);
        mEdition = Edition.fromJson(null);
    }

    /** Parses a master JSON; throws if it is not a JSON object. */
    public static UEMaster fromJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        UEMaster master = new UEMaster();
        master.mLogoName = optString(root, "logoName");
        master.mLogoUrl = optString(root, "logoUrl");
        JSONObject domains = root.optJSONObject("replacementDomains");
        if (domains != null) {
            Iterator<String> keys = domains.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                master.mReplacementDomains.put(key, domains.optString(key));
            }
        }
        master.mEdition = Edition.fromJson(root.optJSONObject("edition"));
        master.mConfig = UEConfig.fromJson(root.optJSONObject("config"));
        return master;
    }

    /**
     * Makes {@code json} the current master and caches it. Returns false (and changes nothing) if
     * it cannot be parsed.
     */
    public static synchronized boolean initMaster(Context context, String json) {
        if (TextUtils.isEmpty(json)) return false;
        try {
            sMaster = fromJson(json);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid master JSON", e);
            return false;
        }
        sInitialized = true;
        PersistentData.Companion.setString(context, PREF_MASTER_JSON, json);
        return true;
    }

    /** True once a master (downloaded or, without network, the cached one) has been set. */
    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    /**
     * The current master. Before initialization it is the cached one (if any) or an empty one
     * (edition and config present, every value empty), so it is never null.
     */
    public static synchronized UEMaster getMaster(Context context) {
        if (sMaster == null) {
            String cached = PersistentData.Companion.getString(context, PREF_MASTER_JSON);
            if (!TextUtils.isEmpty(cached)) {
                try {
                    sMaster = fromJson(cached);
                } catch (JSONException e) {
                    Log.e(TAG, "Invalid cached master", e);
                }
            }
            if (sMaster == null) {
                if (context == null) return new UEMaster();
                sMaster = new UEMaster();
            }
        }
        return sMaster;
    }

    private static synchronized UEMaster current() {
        return sMaster;
    }

    public Edition getEdition() {
        return mEdition;
    }

    public UEConfig getmConfig() {
        return mConfig;
    }

    /** Value of config.extra[key], or null. */
    public String getConfigExtraParam(String key) {
        return mConfig != null ? mConfig.getExtra(key) : null;
    }

    /** Host rewrites (old host -> new host) to apply to every URL the app loads. */
    public HashMap<String, String> getUniversalReplacementDomains() {
        return mReplacementDomains;
    }

    /** Applies the master's host rewrites to {@code url}; returns it unchanged without a master. */
    public static String fixURLWithReplacementDomains(String url) {
        UEMaster master = current();
        if (url == null || master == null) return url;
        String fixed = url;
        for (Map.Entry<String, String> entry : master.mReplacementDomains.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && fixed.contains(entry.getKey())) {
                fixed = fixed.replace(entry.getKey(), entry.getValue());
            }
        }
        return fixed;
    }

    public static String getLogoName() {
        UEMaster master = current();
        return master != null ? master.mLogoName : null;
    }

    public static String getLogoUrl(Context context) {
        return fixURLWithReplacementDomains(getMaster(context).mLogoUrl);
    }

    public static boolean isCompassEnabled(Context context) {
        return getMaster(context).mConfig.isCompass();
    }

    public static boolean isSignwallEnabled(Context context) {
        return getMaster(context).mConfig.isSignwall();
    }

    public static boolean isUseAtomos(Context context) {
        return getMaster(context).mConfig.isAtomos();
    }

    public static boolean isUseAtomosAds(Context context) {
        return getMaster(context).mConfig.isAtomosAds();
    }

    static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
