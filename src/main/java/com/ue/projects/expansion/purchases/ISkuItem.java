/*
 * Read-only view of a billing product: identity, title and description, prices, introductory offer
 * data, subscription period text resolved through Android resources, product-type checks and
 * currency code.
 */
package com.ue.projects.expansion.purchases;

import android.content.res.Resources;

import com.android.billingclient.api.ProductDetails;

public interface ISkuItem {
    ProductDetails getSku();
    String toString();

    String getDescription();
    long getDetailedPrice();
    String getCode();
    String getPrice();
    String getValue();
    String getIntroductoryPrice();
    int getIntroductoryCycles();
    String getSubscriptionPeriod();
    String getSubscriptionPeriodStringRes(Resources resources);
    String getSubscriptionPeriodTitle(Resources resources);
    String getSimpleTitle();
    boolean isSubscription();
    boolean isInApp();
    String getCurrencyCode();
}
