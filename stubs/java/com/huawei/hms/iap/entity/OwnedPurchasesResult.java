// Stand-in for Huawei HMS IAP (not served by any registry here): only the members this app calls.
// Never produced here (the stand-in client always fails); owns nothing.
package com.huawei.hms.iap.entity;

import java.util.Collections;
import java.util.List;

public class OwnedPurchasesResult {
    public List<String> getInAppPurchaseDataList() {
        return Collections.emptyList();
    }
}
