// Stand-in for Huawei HMS IAP (not served by any registry here): only the members this app calls.
// Never produced here (the stand-in client always fails); answers an empty list.
package com.huawei.hms.iap.entity;

import java.util.Collections;
import java.util.List;

public class ProductInfoResult {
    public List<ProductInfo> getProductInfoList() {
        return Collections.emptyList();
    }
}
