/*
 * Callback that starts a purchase for a chosen SKU item.
 */
package com.ue.projects.expansion.fragments;

import com.ue.projects.expansion.purchases.ISkuItem;

public interface PurchaseFlowInterface {
    void onPurchaseFlowStart(ISkuItem item);
}
