/*
 * JSON body for APIPurchasesService.getTokens, carrying aid, a secret and an authorization code
 * under fixed keys.
 */
package com.ue.projects.expansion.connections.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchasesTokensRequest {

    @SerializedName("aid")
    @Expose
    private Integer aid;
    /**
     * Sent under the key "secret" although the Java field is secretPass, so renaming the field
     * does not change the request.
     */
    @SerializedName("secret")
    @Expose
    private String secretPass;
    @SerializedName("authCode")
    @Expose
    private String authCode;

    /**
     * Takes its arguments in field order and checks none of them; null values are left out of the
     * JSON by the default Gson.
     */
    public PurchasesTokensRequest (Integer aid, String secretPass, String authCode) {
        this.aid = aid;
        this.secretPass = secretPass;
        this.authCode = authCode;
    }

    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }

    public String getSecretPass() {
        return secretPass;
    }

    public void setSecretPass(String secretPass) {
        this.secretPass = secretPass;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

}
