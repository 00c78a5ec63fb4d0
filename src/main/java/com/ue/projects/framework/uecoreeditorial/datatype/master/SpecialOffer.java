package com.ue.projects.framework.uecoreeditorial.datatype.master;

import org.json.JSONObject;

/** Master node config.premium.specialOffer: {"text": "<html>"} (see UEMaster for the format). */
public class SpecialOffer {

    private String text;

    public String getText() {
        return text;
    }

    static SpecialOffer fromJson(JSONObject json) {
        if (json == null) return null;
        SpecialOffer offer = new SpecialOffer();
        offer.text = UEMaster.optString(json, "text");
        return offer;
    }
}
