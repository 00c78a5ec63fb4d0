/*
 * Wraps a Play Billing ProductDetails and derives display values from it. Every getter accepts a
 * null product and missing subscription offers, returning an empty string, zero, "EUR" or "period"
 * instead. Most price and period values come from the first pricing phase of the first
 * subscription offer, so a one-time product without offers reports no price.
 */
package com.ue.projects.expansion.purchases;

import android.content.res.Resources;

import com.android.billingclient.api.ProductDetails;
import com.ue.projects.expansion.R;

public class SkuItem implements ISkuItem {
    private final ProductDetails mSku;

    /**
     * Creates an empty item whose getters all return their defaults.
     */
    public SkuItem(){
        mSku = null;
    }
    public SkuItem(ProductDetails details){
        mSku = details;
    }

    @Override
    public ProductDetails getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return mSku == null ? "" : mSku.getTitle();
    }

    @Override
    public String getDescription() {
        return mSku == null ? "" : mSku.getDescription();
    }

    /**
     * Returns null for a null product, a product without subscription offers, or an empty phase
     * list in the first offer.
     */
    public ProductDetails.PricingPhase getPricingPhase() {
        ProductDetails.PricingPhase pricingPhase = null;
        if( mSku != null
                && mSku.getSubscriptionOfferDetails() != null
                && !mSku.getSubscriptionOfferDetails().isEmpty()
                && !mSku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
            pricingPhase = mSku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
        }
        return pricingPhase;
    }

    @Override
    public long getDetailedPrice(){
        // The amount is in micros, so a price of 4.99 is returned as 4990000.
        return getPricingPhase() != null ? getPricingPhase().getPriceAmountMicros() : 0;
    }

    @Override
    public String getCode() {
        return mSku == null ? "" : mSku.getProductId();
    }

    @Override
    public String getPrice(){
        return getPricingPhase() != null ? getPricingPhase().getFormattedPrice() : "";
    }

    // Formatted price without its last character
    @Override
    public String getValue(){
        // For "4,99€" this gives "4,99"; a currency symbol longer than one character would be only
        // partly removed.
        return !getPrice().isEmpty() ? getPrice().substring(0, getPrice().length()-1) : "";
    }

    @Override
    public String getIntroductoryPrice(){
        // Reads the same phase as getPrice, so the two methods return the same text.
        return getPricingPhase() != null ? getPricingPhase().getFormattedPrice() : "";
    }

    @Override
    public int getIntroductoryCycles(){
        return getPricingPhase() != null ? getPricingPhase().getBillingCycleCount() : 0;
    }

    @Override
    public String getSubscriptionPeriod(){
        String subscriptionPeriod = "";
        if ( mSku != null
                && mSku.getSubscriptionOfferDetails() != null
                && !mSku.getSubscriptionOfferDetails().isEmpty()
                && !mSku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
                subscriptionPeriod = mSku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
        }
        return subscriptionPeriod;
    }

    @Override
    public String getSubscriptionPeriodStringRes(final Resources resources) {
        String subscriptionPeriod = getSubscriptionPeriod();
        // Only the ISO 8601 periods P1M and P1Y are mapped; any other period, such as P3M, or a
        // missing one yields the literal "period".
        if (subscriptionPeriod.equals("P1M")) {
            return resources.getString(R.string.mes);
        } else if (subscriptionPeriod.equals("P1Y")) {
            return resources.getString(R.string.anio);
        }
        return "period";
    }

    @Override
    public String getSubscriptionPeriodTitle(final Resources resources) {
        String subscriptionPeriod = getSubscriptionPeriod();
        if (subscriptionPeriod.equals("P1M")) {
            return resources.getString(R.string.mensual);
        } else if (subscriptionPeriod.equals("P1Y")) {
            return resources.getString(R.string.anual);
        }
        return "period";
    }

    @Override
    public String getSimpleTitle() {
        // For "Premium (anual)" the "(" is at index 8, so substring(0, 7) returns "Premium" and
        // also drops the space before it; a title without "(" or starting with one is returned
        // whole.
        String title = toString();
        int nameBreakIndex = title.indexOf("(");
        if(nameBreakIndex>0&&nameBreakIndex<title.length())
            title = title.substring(0,nameBreakIndex-1);
        return title;
    }

    @Override
    public boolean isSubscription() {
        // "subs" and "inapp" are the Play Billing product-type strings, so at most one of
        // isSubscription and isInApp is true.
        return mSku != null && mSku.getProductType().equals("subs");
    }

    @Override
    public boolean isInApp() {
        return mSku != null && mSku.getProductType().equals("inapp");
    }

    @Override
    public String getCurrencyCode() {
        String currencyCode = "EUR";
        if ( mSku != null && mSku.getSubscriptionOfferDetails() != null
                && !mSku.getSubscriptionOfferDetails().isEmpty()
                && !mSku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
            // The currency comes from the first phase of the last subscription offer; products
            // without offers keep the EUR default.
            currencyCode = mSku.getSubscriptionOfferDetails().get(mSku.getSubscriptionOfferDetails().size()-1).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
        }
        return currencyCode;
    }

}
