package com.ue.projects.framework.uecoreeditorial.datatype.master;

import org.json.JSONObject;

/**
 * One entry of master config.premium.subscriptionWeb: a subscription offer, matched to a store
 * product by idApp and to the web product by idWeb / idProductoWeb (see UEMaster for the format).
 */
public class SubscriptionWeb {

    private String idApp;
    private String idWeb;
    private String idProductoWeb;
    private String title;
    private String subtitle;
    private String price;
    private String description;
    private String titleButton;
    private Boolean paywall;
    private Boolean recommended;
    private boolean consentAccess;

    public String getIdApp() {
        return idApp;
    }

    public String getIdWeb() {
        return idWeb;
    }

    public String getIdProductoWeb() {
        return idProductoWeb;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getTitleButton() {
        return titleButton;
    }

    /** Shown on the in-article paywall; null when the master does not say. */
    public Boolean getPaywall() {
        return paywall;
    }

    /** Highlighted offer; null when the master does not say. */
    public Boolean getRecommended() {
        return recommended;
    }

    /** Offer that gives access without consent (consent-less) rather than premium. */
    public boolean getConsentAccess() {
        return consentAccess;
    }

    static SubscriptionWeb fromJson(JSONObject json) {
        SubscriptionWeb sub = new SubscriptionWeb();
        sub.idApp = UEMaster.optString(json, "idApp");
        sub.idWeb = UEMaster.optString(json, "idWeb");
        sub.idProductoWeb = UEMaster.optString(json, "idProductoWeb");
        sub.title = UEMaster.optString(json, "title");
        sub.subtitle = UEMaster.optString(json, "subtitle");
        sub.price = UEMaster.optString(json, "price");
        sub.description = UEMaster.optString(json, "description");
        sub.titleButton = UEMaster.optString(json, "titleButton");
        sub.paywall = json.has("paywall") ? json.optBoolean("paywall") : null;
        sub.recommended = json.has("recommended") ? json.optBoolean("recommended") : null;
        sub.consentAccess = json.optBoolean("consentAccess", false);
        return sub;
    }
}
