package com.ue.projects.expansion.purchases

import com.android.billingclient.api.BillingClient

/**
 * Supplies the items and billing client for purchasing, and is told when a subscription completes
 * or already exists.
 */
interface PurchaseListener {

    /** * List of subscriptions and one time purchases*/
    fun getSkuItems(): List<ISkuItem>?
    /** * Returns new instance of billing client */
    fun newBilling(): BillingClient
    /** * Callback when subscription process is completed or already subscribed */
    fun onSubscriptionCompleted()

}
