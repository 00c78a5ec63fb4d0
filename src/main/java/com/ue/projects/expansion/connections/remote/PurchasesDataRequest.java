/*
 * JSON body for the subscription registration call in APIPurchasesService. Gson writes each field
 * under its @SerializedName key, so those keys, not the Java field names, define the wire format.
 */
package com.ue.projects.expansion.connections.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *
 * Objeto utilizado para el registro de las compras en API propia de registros de
 * compras en Google.
 *
 */


public class PurchasesDataRequest {

    @SerializedName("googleToken")
    @Expose
    private String googleToken;
    @SerializedName("googleSubscriptionId")
    @Expose
    private String googleSubscriptionId;
    @SerializedName("googlePackageName")
    @Expose
    private String googlePackageName;
    /**
     * Boxed so it can be null; the default Gson used by the converter leaves null fields out of
     * the JSON instead of writing them.
     */
    @SerializedName("digitalId")
    @Expose
    private Integer digitalId;

    /**
     * Takes its arguments in a different order from the field declarations (package name,
     * subscription id, token, digital id), so positional callers must follow this order.
     */
    public PurchasesDataRequest(String googlePackageName, String googleSubscriptionId, String googleToken,
                                Integer digitalId) {
        this.googlePackageName = googlePackageName;
        this.googleSubscriptionId = googleSubscriptionId;
        this.googleToken = googleToken;
        this.digitalId = digitalId;
    }

    public String getGooglePackageName() {
        return googlePackageName;
    }

    public void setGooglePackageName(String googlePackageName) {
        this.googlePackageName = googlePackageName;
    }

    public String getGoogleSubscriptionId() {
        return googleSubscriptionId;
    }

    public void setGoogleSubscriptionId(String googleSubscriptionId) {
        this.googleSubscriptionId = googleSubscriptionId;
    }

    public String getGoogleToken() {
        return googleToken;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    public Integer getDigitalId() {
        return digitalId;
    }

    public void setDigitalId(Integer digitalId) {
        this.digitalId = digitalId;
    }

}
