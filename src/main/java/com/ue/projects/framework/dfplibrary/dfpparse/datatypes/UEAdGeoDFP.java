package com.ue.projects.framework.dfplibrary.dfpparse.datatypes;

/**
 * GAM network id replacement for one country: ad unit ids and video ad URLs have originalGamId
 * replaced by newGamId when the user is in that country.
 */
public class UEAdGeoDFP {

    private final String country;
    private final String originalGamId;
    private final String newGamId;

    public UEAdGeoDFP(String country, String originalGamId, String newGamId) {
        this.country = country;
        this.originalGamId = originalGamId;
        this.newGamId = newGamId;
    }

    public String getCountry() {
        return country;
    }

    public String getOriginalGamId() {
        return originalGamId;
    }

    public String getNewGamId() {
        return newGamId;
    }
}
