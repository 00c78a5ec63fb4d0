package com.ue.projects.expansion.interfaces

/**
 * Outcomes arrive through two separate callbacks: a subscription result or a failure.
 */
interface PurchasesResult {
    /**
     * Success when user could buy the subscription
     */
    fun purchaseResult(subscribed: Boolean)
    /**
     * Failed when item not found
     */
    fun onFailure()
}
