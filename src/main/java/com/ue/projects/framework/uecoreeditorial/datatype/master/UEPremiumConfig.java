/*
 * Turns the premium node of the master config into a list of web subscriptions and one special
 * offer, each built by its own fromJson.
 */
package com.ue.projects.framework.uecoreeditorial.datatype.master;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Master node config.premium (see UEMaster for the format). */
public class UEPremiumConfig {

    private final List<SubscriptionWeb> subscriptionWeb = new ArrayList<>();
    private SpecialOffer specialOffer;

    /** Never null; empty when the master lists no web subscription. */
    public List<SubscriptionWeb> getSubscriptionWeb() {
        return subscriptionWeb;
    }

    public SpecialOffer getSpecialOffer() {
        return specialOffer;
    }

    static UEPremiumConfig fromJson(JSONObject json) {
        if (json == null) return null;
        UEPremiumConfig config = new UEPremiumConfig();
        JSONArray subs = json.optJSONArray("subscriptionWeb");
        if (subs != null) {
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array: [{...}, 5] gives one subscription.
            for (int i = 0; i < subs.length(); i++) {
                JSONObject sub = subs.optJSONObject(i);
                if (sub != null) config.subscriptionWeb.add(SubscriptionWeb.fromJson(sub));
            }
        }
        // optJSONObject gives null when specialOffer is absent or not an object, and that null is
        // passed on to SpecialOffer.fromJson.
        config.specialOffer = SpecialOffer.fromJson(json.optJSONObject("specialOffer"));
        return config;
    }
}
