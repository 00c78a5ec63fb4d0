/*
 * Puts one API over a store product that may be a Google Play Billing SkuDetails or a Huawei IAP
 * ProductInfo. Each getter checks the runtime type of the wrapped object and reads the matching
 * field. Any other type, including null, gets the getter's default: an empty string, 0, false or
 * "EUR". getSimpleTitle and getSubscriptionPeriodStringRes are built on top of toString and
 * getSubscriptionPeriod.
 */
package com.ue.projects.expansion.datatypes.inAppPurchases;

import android.content.res.Resources;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.ProductInfo;
import com.ue.projects.expansion.R;

/**
 * PRODUCT has no bound; only SkuDetails and ProductInfo are recognised by the getters, and
 * anything else falls back to the defaults.
 */
public class SkuItem<PRODUCT> {

    private PRODUCT mSku;

    public SkuItem(PRODUCT sku) {
        this.mSku = sku;
    }

    public PRODUCT getSku() {
        return this.mSku;
    }

    @Override
    public String toString() {

        String title = "";

        if (mSku instanceof SkuDetails) {
            title = ((SkuDetails)mSku).getTitle();
        } else if (mSku instanceof ProductInfo) {
            title = ((ProductInfo)mSku).getProductName();
        }

        return title;
    }

    /**
     * The amount is in micro-units of the currency from getCurrencyCode, so 1990000 stands for
     * 1.99.
     */
    public long getDetailedPrice() {

        long price = 0;

        if (mSku instanceof SkuDetails) {
            price = ((SkuDetails)mSku).getPriceAmountMicros();
        } else if (mSku instanceof ProductInfo) {
            price = ((ProductInfo)mSku).getMicrosPrice();
        }

        return price;
    }

    public String getCode() {

        String code = "";

        if (mSku instanceof SkuDetails) {
            code = ((SkuDetails)mSku).getSku();
        } else if (mSku instanceof ProductInfo) {
            code = ((ProductInfo)mSku).getProductId();
        }

        return code;
    }

    public String getPrice() {

        String price = "";

        if (mSku instanceof SkuDetails) {
            price = ((SkuDetails)mSku).getPrice();
        } else if (mSku instanceof ProductInfo) {
            price = ((ProductInfo)mSku).getPrice();
        }

        return price;
    }

    public String getIntroductoryPrice() {

        String price = "";

        if (mSku instanceof SkuDetails) {
            price = ((SkuDetails)mSku).getIntroductoryPrice();
        } else if (mSku instanceof ProductInfo) {
            price = ((ProductInfo)mSku).getSubSpecialPrice();
        }

        return price;
    }

    public int getIntroductoryCycles() {

        int cycles = 0;

        if (mSku instanceof SkuDetails) {
            cycles = ((SkuDetails)mSku).getIntroductoryPriceCycles();
        } else if (mSku instanceof ProductInfo) {
            cycles = ((ProductInfo)mSku).getSubSpecialPeriodCycles();
        }

        return cycles;
    }

    public String getSubscriptionPeriod() {

        String period = "";

        if (mSku instanceof SkuDetails) {
            period = ((SkuDetails)mSku).getSubscriptionPeriod();
        } else if (mSku instanceof ProductInfo) {
            period = ((ProductInfo)mSku).getSubPeriod();
        }

        return period;
    }

    /**
     * Maps the period codes P1M and P1Y to localized strings. Any other code returns the literal
     * text "period" rather than a resource.
     */
    public String getSubscriptionPeriodStringRes(Resources resources) {

        String period = getSubscriptionPeriod();

        if (period.equals("P1M")) {
            return resources.getString(R.string.mes);
        } else if (period.equals("P1Y")) {
            return resources.getString(R.string.anio);
        }

        return "period";
    }

    /**
     * Removes a parenthesised suffix together with the one character before it. In "Premium (App)"
     * the "(" sits at index 8, so substring(0, 7) gives "Premium". A title without "(", or one
     * starting with "(", is returned whole.
     */
    public String getSimpleTitle() {

        String simpleTitle;
        String title;

        title = toString();
        int indexParentesis = title.indexOf("(");
        if (indexParentesis > 0 && indexParentesis < title.length()) {
            simpleTitle = title.substring(0, indexParentesis - 1);
        } else {
            simpleTitle = title;
        }

        return simpleTitle;
    }

    public boolean isSubscription() {

        boolean isSubcription = false;

        if (mSku instanceof SkuDetails) {
            isSubcription = ((SkuDetails)mSku).getType().equals("subs");
        } else if (mSku instanceof ProductInfo) {
            // For ProductInfo only price type 2 counts as a subscription.
            isSubcription = ((ProductInfo)mSku).getPriceType() == 2;
        }

        return isSubcription;
    }

    public boolean isInApp() {

        boolean isInApp = false;

        if (mSku instanceof SkuDetails) {
            isInApp = ((SkuDetails)mSku).getType().equals("inapp");
        } else if (mSku instanceof ProductInfo) {
            // For ProductInfo every price type other than 0 counts, type 2 included, so a Huawei
            // product can report true from both isInApp and isSubscription.
            isInApp = ((ProductInfo)mSku).getPriceType() != 0;
        }

        return isInApp;
    }

    public String getCurrencyCode() {

        // "EUR" is returned only when the wrapped object is neither supported type.
        String currencyCode = "EUR";

        if (mSku instanceof SkuDetails) {
            currencyCode = ((SkuDetails)mSku).getPriceCurrencyCode();
        } else if (mSku instanceof ProductInfo) {
            currencyCode = ((ProductInfo)mSku).getCurrency();
        }

        return currencyCode;
    }
}
