/*
 * Holds the six consent-screen texts read from the master's didomi node. fromJson fills them once,
 * and the class has no setters.
 */
package com.ue.projects.framework.uecoreeditorial.datatype.master;

import org.json.JSONObject;

/** Master node config.didomi: texts of the consent screens (see UEMaster for the format). */
public class UEDidomiConfig {

    private String textAccept;
    private String textAcceptSubs;
    private String textAcceptScreenLock;
    private String textCancel;
    private String textCancelSubs;
    private String textVendors;

    public String getTextAccept() {
        return textAccept;
    }

    public String getTextAcceptSubs() {
        return textAcceptSubs;
    }

    public String getTextAcceptScreenLock() {
        return textAcceptScreenLock;
    }

    public String getTextCancel() {
        return textCancel;
    }

    public String getTextCancelSubs() {
        return textCancelSubs;
    }

    public String getTextVendors() {
        return textVendors;
    }

    static UEDidomiConfig fromJson(JSONObject json) {
        // Unlike Edition and UEConfig, a missing node yields null rather than an empty object, so
        // UEConfig.getUeDidomiConfig is null when the master has no didomi entry.
        if (json == null) return null;
        UEDidomiConfig config = new UEDidomiConfig();
        // Each text is null when its key is absent or JSON null; other values are kept as text.
        config.textAccept = UEMaster.optString(json, "textAccept");
        config.textAcceptSubs = UEMaster.optString(json, "textAcceptSubs");
        config.textAcceptScreenLock = UEMaster.optString(json, "textAcceptScreenLock");
        config.textCancel = UEMaster.optString(json, "textCancel");
        config.textCancelSubs = UEMaster.optString(json, "textCancelSubs");
        config.textVendors = UEMaster.optString(json, "textVendors");
        return config;
    }
}
