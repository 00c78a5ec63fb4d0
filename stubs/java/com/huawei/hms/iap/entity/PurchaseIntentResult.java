// Stand-in for Huawei HMS IAP (not served by any registry here): only the members this app calls.
// Never produced here (the stand-in client always fails); has no status.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    public Status getStatus() {
        return null;
    }
}
