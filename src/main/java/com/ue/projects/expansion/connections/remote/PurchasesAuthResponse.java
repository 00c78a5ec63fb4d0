package com.ue.projects.expansion.connections.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the authorization call: {"authCode": "..."}; the code is traded for a token next.
 */
public class PurchasesAuthResponse {

    @SerializedName("authCode")
    @Expose
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }
}
