package com.ue.projects.expansion.connections.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the authorization call (POST /oauth2/authorizes.json): {"aid": <application id>}.
 */
public class PurchasesAuthRequest {

    @SerializedName("aid")
    @Expose
    private Integer aid;

    public PurchasesAuthRequest(Integer aid) {
        this.aid = aid;
    }

    public Integer getAid() {
        return aid;
    }
}
