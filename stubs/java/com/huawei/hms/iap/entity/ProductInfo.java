// Stand-in for Huawei HMS IAP (not served by any registry here): only the members this app calls.
// Never produced here (the stand-in client always fails and offers no products); every field is empty.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    public String getProductId() {
        return null;
    }

    public String getProductName() {
        return null;
    }

    public long getMicrosPrice() {
        return 0L;
    }

    public String getPrice() {
        return null;
    }

    public String getSubSpecialPrice() {
        return null;
    }

    public int getSubSpecialPeriodCycles() {
        return 0;
    }

    public String getSubPeriod() {
        return null;
    }

    public int getPriceType() {
        return 0;
    }

    public String getCurrency() {
        return null;
    }
}
