/*
 * Groups an optional SKU item and web subscription with a subscriber flag; every field is mutable
 * and starts as null or false.
 */
package com.ue.projects.expansion.datatypes.inAppPurchases

import com.ue.projects.expansion.purchases.ISkuItem
import com.ue.projects.framework.uecoreeditorial.datatype.master.SubscriptionWeb

class PremiumOffer (var skuItem: ISkuItem? = null,
                    var subscriptionWeb: SubscriptionWeb? = null,
                    var isSubscriber: Boolean = false)
