/*
 * Shows a paywall cell that lists premium offers by pairing the configured web subscriptions with
 * the store SKUs that the purchase listener reports. The companion factory inflates the layout and
 * stores the three callbacks. The owner then calls onBindViewHolder, which builds the offers,
 * orders them through PurchaseActivity and gives them to an OffersAdapter on the recycler. When
 * there is no listener, or the listener has no SKU list, only the not-found label is shown.
 * Otherwise the bind also sets up the login, info, cancel and terms links, even when no web
 * subscriptions are configured.
 */
package com.ue.projects.expansion.holders.paywall

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.EXRegistroActivity
import com.ue.projects.expansion.activities.PurchaseActivity
import com.ue.projects.expansion.datatypes.inAppPurchases.PremiumOffer
import com.ue.projects.expansion.fragments.PurchaseFlowInterface
import com.ue.projects.expansion.holders.paywall.adapter.OffersAdapter
import com.ue.projects.expansion.interfaces.RegistroNewsInterface
import com.ue.projects.expansion.purchases.PurchaseListener
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder
import com.ue.projects.framework.uecoreeditorial.utils.Utils
import com.ue.projects.framework.ueregistro.UERegistroManager
import kotlin.jvm.JvmStatic

class PremiumPaywallViewHolder(itemView: View,
                               private var mPurchaseListener: PurchaseListener?,
                               private var onClickOnListener: PurchaseFlowInterface?,
                               private var mRegisterInterface: RegistroNewsInterface?)
    : UEViewHolder(itemView) {

    /**
     * Each view lookup is nullable and used through safe calls, so a layout without one of these
     * ids just leaves that feature inactive.
     */
    private val rwOffers: RecyclerView? = itemView.findViewById(R.id.premium_paywall__rw__offers_available)
    private val lbNotFound: TextView? = itemView.findViewById(R.id.premium_paywall__lb__not_found)
    private val lbLoginLink: TextView? = itemView.findViewById(R.id.premium_paywall__lb__login_link)
    private val lbInfoLink: TextView? = itemView.findViewById(R.id.premium_paywall__lb__info_link)
    private val lbCancelSubscriptionLink: TextView? = itemView.findViewById(R.id.premium_paywall__lb__cancel_link)
    private val lbTermsLink: TextView? = itemView.findViewById(R.id.premium_paywall__lb__terms)

    /**
     * Replaced on every bind that finds web subscriptions, and stays null when none are found.
     */
    private var offersAdapter: OffersAdapter? = null

    override fun hasToPreload(): Boolean {
        return false
    }

    /**
     * Removes only the recycler's child views on recycle; the adapter reference stays until the
     * next bind replaces it.
     */
    override fun recycleHolder() {
        rwOffers?.removeAllViews()
    }

    fun onBindViewHolder() {
        // Three outcomes are possible: no listener, a null SKU list, or a usable SKU list that
        // goes on to check the web subscriptions.
        mPurchaseListener?.let { purchaseListener ->
            if (purchaseListener.getSkuItems() != null) {
                val premiumConfig = UEMaster.getMaster(context).getmConfig()?.getPremiumConfig()
                val suscriptionsWeb = premiumConfig?.getSubscriptionWeb()
                // A null or empty subscription list both fall to the not-found message, but the
                // links below are still set up.
                if (suscriptionsWeb?.isNotEmpty() == true) {
                    val availableOffers = arrayListOf<PremiumOffer>()
                    // Pair each web subscription with the store SKU whose code matches its app id
                    premiumConfig?.getSubscriptionWeb()?.forEach {  subscriptionWeb ->
                        availableOffers.add(PremiumOffer(
                            mPurchaseListener?.getSkuItems()?.firstOrNull { iSkuItem -> subscriptionWeb.getIdApp() != null && subscriptionWeb.getIdApp().equals(iSkuItem?.getCode(), true) },
                            subscriptionWeb))
                    }

                    // The adapter shows the offers exactly in the order returned here.
                    val offersAvaliablesOrdered = PurchaseActivity.getProductsAvailableOrdered(context,
                        availableOffers
                    )
                    offersAdapter =  OffersAdapter(
                        offersAvaliablesOrdered,
                        onClickOnListener,
                        mPurchaseListener,
                        "paywall"
                    )
                    rwOffers?.adapter = offersAdapter
                } else {
                    showNotFoundMsg()
                }
                // The registro interface handles login when it is present. The fallback block runs
                // when the interface is absent or its call returns null. It logs the showlogin
                // event only for a user who is not logged in, then starts the registration
                // activity for a result, so it needs an Activity context.
                lbLoginLink?.setOnClickListener{
                    Utils.preventMultiClick(it)
                    mRegisterInterface?.goToLogin(false, "paywall")
                        ?: run {
                            if (!UERegistroManager.getInstance().isUsuarioLogado(context))
                                StatsTracker.trackEventActionOrigen("showlogin", "login", "paywall")
                            val registroIntent = Intent(context, EXRegistroActivity::class.java)
                            com.ue.projects.expansion.utils.Utils.addParamsRegisterIntent(context, registroIntent)
                            (context as Activity).startActivityForResult(registroIntent, 36157)
                        }
                }
                lbInfoLink?.setOnClickListener{
                    Utils.preventMultiClick(it)
                    // Tags the purchase screen with the paywall origin, the same label given to
                    // the adapter and the login tracking.
                    val purchaseIntent = Intent(context, PurchaseActivity::class.java)
                    purchaseIntent.putExtra("purchaseFrom", "paywall")
                    context.startActivity(purchaseIntent)
                }
                lbCancelSubscriptionLink?.setOnClickListener {
                    Utils.preventMultiClick(it)
                    // If the context is not an Activity, the click only triggers the multi-click
                    // guard.
                    if (context != null && context is Activity) com.ue.projects.expansion.utils.Utils.openOnWeb(context as Activity, it, "https://support.example")
                }
                lbTermsLink?.setOnClickListener {
                    Utils.preventMultiClick(it)
                    if (context != null && context is Activity) com.ue.projects.expansion.utils.Utils.openOnWeb(context as Activity, it, "https://www.publisher.example/registro/registro-aviso-legal.html")
                }
            } else {
                // The listener exists but has no SKU list, so no offers can be matched.
                showNotFoundMsg()
            }
        }?: run {
            // There is no purchase listener at all.
            showNotFoundMsg()
        }
    }

    /**
     * Shows the label and collapses the list so that it takes no space.
     */
    private fun showNotFoundMsg() {
        lbNotFound?.visibility = View.VISIBLE
        rwOffers?.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun onCreateViewHolder(viewGroup: ViewGroup, purchaseListener: PurchaseListener?, purchaseFlowInterface: PurchaseFlowInterface?,  registerInterface: RegistroNewsInterface?): PremiumPaywallViewHolder {
            // Inflates without attaching to the parent, as RecyclerView requires, and passes the
            // callbacks to the holder unchanged.
            return PremiumPaywallViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.paywall_item_cell, viewGroup, false), purchaseListener, purchaseFlowInterface, registerInterface)
        }
    }
}
