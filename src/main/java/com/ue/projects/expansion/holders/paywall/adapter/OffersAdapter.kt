/*
 * Turns a list of PremiumOffer items into OfferItemViewHolder rows, one row per entry, using a
 * single view type. Every row gets the same click interface, purchase listener and origin label. A
 * null list counts as empty, so the recycler shows no rows.
 */
package com.ue.projects.expansion.holders.paywall.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ue.projects.expansion.datatypes.inAppPurchases.PremiumOffer
import com.ue.projects.expansion.fragments.PurchaseFlowInterface
import com.ue.projects.expansion.holders.paywall.OfferItemViewHolder
import com.ue.projects.expansion.purchases.PurchaseListener

class OffersAdapter(
    val objects: List<PremiumOffer>?,
    private val onClickListener: PurchaseFlowInterface?,
    private val purchaseListener: PurchaseListener?,
    private val from: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OfferItemViewHolder.onCreate(parent, onClickListener, purchaseListener, from)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OfferItemViewHolder).onBind(objects?.get(position))
    }

    override fun getItemCount(): Int {
        return objects?.size ?: 0
    }

}
