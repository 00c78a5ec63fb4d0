// Stand-in for Huawei HMS IAP (not served by any registry here): only the members this app calls.
// Reads the purchase JSON it is given; this build never receives any from a store.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final int purchaseType;
    private final long expirationDate;

    public InAppPurchaseData(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null purchase data");
        }
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId", null);
        purchaseToken = o.optString("purchaseToken", null);
        purchaseType = o.optInt("purchaseType", -1);
        expirationDate = o.optLong("expirationDate", 0L);
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public long getExpirationDate() {
        return expirationDate;
    }
}
