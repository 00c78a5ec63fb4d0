/*
 * Reads the edition node of the master into URL fields, a nav-bar flag and a free string map.
 * fromJson is the only code that writes them, and the class has no setters.
 */
package com.ue.projects.framework.uecoreeditorial.datatype.master;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Master node "edition": the URLs of this edition's menus and services (see UEMaster). */
public class Edition {

    private String urlMenu;
    private String urlMenuConfig;
    private String urlMenuNavBar;
    private boolean showNavBar;
    private String urlDfp;
    private String urlNotifServices;
    private String urlUserGeo;
    private String urlVideoCms;
    private String codCsp;
    private final Map<String, String> configuration = new HashMap<>();

    /** Main menu (sections). */
    public String getUrlMenu() {
        return urlMenu;
    }

    /** Lateral (drawer) menu. */
    public String getUrlMenuConfig() {
        return urlMenuConfig;
    }

    /** Bottom navigation bar menu. */
    public String getUrlMenuNavBar() {
        return urlMenuNavBar;
    }

    public boolean getShowNavBar() {
        return showNavBar;
    }

    /** Ad structure. */
    public String getUrlDfp() {
        return urlDfp;
    }

    /** List of the push notification services. */
    public String getUrlNotifServices() {
        return urlNotifServices;
    }

    public String getUrlUserGeo() {
        return urlUserGeo;
    }

    public String getUrlVideoCms() {
        return urlVideoCms;
    }

    /** Portal code sent to the registration screens. */
    public String getCodCsp() {
        return codCsp;
    }

    /** Free key/value settings of the edition; never null. */
    public Map<String, String> getConfiguration() {
        return configuration;
    }

    static Edition fromJson(JSONObject json) {
        Edition edition = new Edition();
        // A null node gives an edition with every URL null, showNavBar false and an empty
        // configuration map. UEMaster relies on this for its empty master.
        if (json == null) return edition;
        // UEMaster.optString yields null for a key that is absent or JSON null, so a missing URL
        // stays null rather than becoming an empty string.
        edition.urlMenu = UEMaster.optString(json, "urlMenu");
        edition.urlMenuConfig = UEMaster.optString(json, "urlMenuConfig");
        edition.urlMenuNavBar = UEMaster.optString(json, "urlMenuNavBar");
        edition.showNavBar = json.optBoolean("showNavBar", false);
        edition.urlDfp = UEMaster.optString(json, "urlDfp");
        edition.urlNotifServices = UEMaster.optString(json, "urlNotifServices");
        edition.urlUserGeo = UEMaster.optString(json, "urlUserGeo");
        edition.urlVideoCms = UEMaster.optString(json, "urlVideoCms");
        edition.codCsp = UEMaster.optString(json, "codCsp");
        JSONObject configuration = json.optJSONObject("configuration");
        if (configuration != null) {
            Iterator<String> keys = configuration.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is stored as text, because optString converts a number or a boolean
                // to its string form. For example, {"ads": true} stores "true" under "ads".
                edition.configuration.put(key, configuration.optString(key));
            }
        }
        return edition;
    }
}
