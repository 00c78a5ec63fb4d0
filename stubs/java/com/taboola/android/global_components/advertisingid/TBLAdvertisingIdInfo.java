// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.android.global_components.advertisingid;

public class TBLAdvertisingIdInfo {
    private final String advertisingId;

    public TBLAdvertisingIdInfo(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}
