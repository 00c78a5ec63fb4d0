/*
 * Shows one premium offer as a card in a RecyclerView list and starts the purchase when its button
 * is tapped. The companion onCreate inflates the card layout and builds the holder. onBind fills
 * the card's texts and recommended or owned styling from the offer's web configuration.
 * putPurchasePriceInView then puts the store price into those texts, and configPurchaseBtn sets a
 * click handler. That handler shows an informational dialog to existing subscribers and otherwise
 * calls buySubscription. The view fields are reused across binds of recycled cards, so every
 * property a bind leaves set carries over to the next one.
 */
package com.ue.projects.expansion.holders.paywall

import android.app.Activity
import android.graphics.Paint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.ue.projects.expansion.R
import com.ue.projects.expansion.datatypes.inAppPurchases.PremiumOffer
import com.ue.projects.expansion.fragments.PurchaseFlowInterface
import com.ue.projects.expansion.purchases.ISkuItem
import com.ue.projects.expansion.purchases.PurchaseListener
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.ueregistro.UERegistroManager

/**
 * The constructor is private, so holders are made only through onCreate. mFrom is used only as the
 * origin label passed to checkout tracking.
 */
class OfferItemViewHolder private constructor(itemView: View,
    private val onClickListener: PurchaseFlowInterface?,
    private val mPurchaseListener: PurchaseListener?,
    private val mFrom: String
) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up as nullable and only ever used with safe calls, so a layout without one
     * of these ids skips that part of the binding.
     */
    private val viewLine: View? = itemView.findViewById(R.id.paywall_offer__view__line)
    private val viewLineDivider: View? = itemView.findViewById(R.id.paywall_offer__view__line_divider)
    private val imgTriangle: ImageView? = itemView.findViewById(R.id.paywall_offer__img__triangle_highlight)
    private val lbTitle : TextView? = itemView.findViewById(R.id.paywall_offer__lb__title)
    private val lbSubtitle: TextView? = itemView.findViewById(R.id.paywall_offer__lb__subtitle)
    private val lbPrice : TextView? = itemView.findViewById(R.id.paywall_offer__lb__price)
    private val lbDescription: TextView? = itemView.findViewById(R.id.paywall_offer__lb__description)
    private val btnPurchase : Button? = itemView.findViewById(R.id.paywall_offer__btn__purchase)

    fun onBind(item: PremiumOffer?) {
        if (item == null) return
        // Binds only offers whose web configuration exists with paywall set and that carry a store
        // SKU. Otherwise it returns before touching any view, so a recycled card keeps its
        // previous content.
        if ((item.subscriptionWeb == null || !item.subscriptionWeb!!.paywall) || item.skuItem == null) return

        lbTitle?.text =  HtmlCompat.fromHtml(item.subscriptionWeb?.title ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        lbSubtitle?.text =  HtmlCompat.fromHtml(item.subscriptionWeb?.subtitle ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        lbPrice?.text =  HtmlCompat.fromHtml(item.subscriptionWeb?.price ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Without Google services, yearly plans show the configured original price struck through
        if (!Utils.isGmsAvailable(itemView.context) && TextUtils.equals(item.skuItem?.subscriptionPeriod,"P1Y")){
            // The struck-through text comes from the edition configuration key, not from the store
            // SKU; an empty or missing value hides the description instead.
            val priceSign = UEMaster.getMaster(itemView.context).edition.configuration?.get("original_price_yearly")
            if (!TextUtils.isEmpty(priceSign)){
                lbDescription?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                lbDescription?.text = priceSign
            } else {
                lbDescription?.visibility = View.GONE
            }

        } else if (item.subscriptionWeb?.description != null && (item.subscriptionWeb?.description?.isNotEmpty() == true) ) {
            // LinkMovementMethod makes links inside the HTML description clickable.
            lbDescription?.text =  HtmlCompat.fromHtml(item.subscriptionWeb?.description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            lbDescription?.movementMethod = LinkMovementMethod.getInstance()
        }

        // A null recommended flag counts as not recommended.
        val recommended = item.subscriptionWeb?.recommended == true
        val alreadyOwned = item.isSubscriber
        // Owned offers get a disabled look and a fixed button label, even when recommended; the
        // price colour and line width are left as the previous bind set them.
        if (alreadyOwned){
            btnPurchase?.text = itemView.context.getString(R.string.purchase_subsc_already_owned)
            btnPurchase?.setTextColor(ContextCompat.getColor(itemView.context, R.color.offer_disable))
            btnPurchase?.setBackgroundResource(R.drawable.purchase_btn_disabled)
            viewLine?.setBackgroundResource(R.color.offer_view_disable_bg)
            imgTriangle?.visibility = View.GONE
        } else {
            imgTriangle?.visibility = if(recommended) View.VISIBLE else View.GONE
            viewLine?.setBackgroundResource(if (recommended) R.color.offer_line_highlight else R.color.offer_line)
            lbPrice?.setTextColor(ContextCompat.getColor(itemView.context, if (recommended) R.color.offer_line_highlight else R.color.black_gray))

            btnPurchase?.setTextColor(ContextCompat.getColor(itemView.context, R.color.btn_offer_text_color))
            btnPurchase?.setBackgroundResource(if (recommended) R.drawable.purchase_btn_highlight else R.drawable.purchase_btn)

            if (!TextUtils.isEmpty(item.subscriptionWeb?.titleButton)) {
                btnPurchase?.text = item.subscriptionWeb?.titleButton
            }

            // Setting layoutParams again is what applies the new width to the line view; changing
            // the width alone does not.
            val params = viewLine?.layoutParams
            params?.width = if (recommended) itemView.resources.getDimensionPixelSize(R.dimen.width_line_item_offer_recommended)  else itemView.resources.getDimensionPixelSize(R.dimen.width_line_item_offer)
            viewLine?.layoutParams = params
        }
        // Unlike the other highlights, the divider follows the recommended flag even for owned
        // offers.
        viewLineDivider?.setBackgroundResource(if (recommended) R.color.offer_line_highlight else R.color.offer_view_bg)

        // Must run after the texts above are set, because it scans them for placeholders. Title,
        // subtitle and description are passed as the extra views.
        putPurchasePriceInView(item.skuItem, lbPrice, lbTitle, lbSubtitle, lbDescription)
        configPurchaseBtn(item.skuItem, btnPurchase, onClickListener)
    }


    /**
     * Inside this method, lbDescription, lbTitle and viewLineDivider are the class fields, not the
     * vararg parameters.
     */
    private fun putPurchasePriceInView(skuItem: ISkuItem?, lbPrice: TextView?, vararg others: TextView?) {
        val periodStr = skuItem?.getSubscriptionPeriodStringRes(itemView.resources)
        val periodTitle = skuItem?.getSubscriptionPeriodTitle(itemView.resources)?.uppercase()

        val priceCurr = PurchaseManager.getPriceAndCurrency(skuItem?.price)
        // Puts the amount in comma-decimal form and drops a zero fraction. For example, "4.00"
        // becomes "4,00" and then "4", while "4.99" becomes "4,99".
        val fixPrice = priceCurr.first.replace(".", ",").replace(",00", "")

        // Visibility is reset on every bind because a recycled card may have had these views
        // hidden by an earlier empty price.
        lbDescription?.visibility = View.VISIBLE
        viewLineDivider?.visibility = View.VISIBLE
        // With no usable amount, the card shows only the period title, in upper case, with the
        // description and divider hidden.
        if (fixPrice.isEmpty()){
            lbDescription?.visibility = View.GONE
            viewLineDivider?.visibility = View.GONE
            lbTitle?.text = periodTitle
        }

        // Normalised like fixPrice; null when the SKU has no introductory price.
        val priceIntro  = skuItem?.introductoryPrice?.let{PurchaseManager.getPriceAndCurrency(it).first.replace(".", ",").replace(",00", "")}
        val strPrice = lbPrice?.text.toString()
        // Any "$" means the web text holds placeholder keys. Without it, the price is rebuilt from
        // the format string, preferring the introductory price.
        if (strPrice.contains("$")) {
            val newPrice = replacePurchaseKeys(periodStr, fixPrice, priceCurr, priceIntro, strPrice)
            lbPrice?.text = newPrice
        } else {
            lbPrice?.text = String.format(itemView.context.getString(R.string.format_purchase_price), if (!TextUtils.isEmpty(priceIntro)) priceIntro else fixPrice, priceCurr.second, periodStr)
        }

        // Only texts that contain "$" are rewritten; the others keep their HTML-rendered content.
        for (aText in others) {
            val price = aText?.text.toString()
            if (price.contains("$")) {
                val newPrice = replacePurchaseKeys(periodStr, fixPrice, priceCurr, priceIntro, price)
                aText?.text = newPrice
            }
        }
    }

    /**
     * KEY_PRICE_IN must be replaced before KEY_PRICE, since "$price" is a prefix of
     * "$priceIntrod". In the reverse order, "$priceIntrod" with price "4,99" would become
     * "4,99Introd".
     */
    private fun replacePurchaseKeys(periodStr: String?, priceFix: String?, priceCurr: Pair<String, String>, priceIntro: String?, aPrice: String?): String {
        return (aPrice ?: "").replace(KEY_PRICE_IN,  if (!TextUtils.isEmpty(priceIntro)) priceIntro ?: "" else priceFix ?: "" )
            .replace(KEY_PRICE, priceFix ?: "")
            .replace(KEY_CURRENCY, priceCurr.second ?: "")
            .replace(KEY_PERIOD, periodStr ?: "")
    }

    /**
     * Runs on every bind, so the button is enabled again and its old listener replaced for each
     * offer.
     */
    private fun configPurchaseBtn(skuItem: ISkuItem?, btnPurchase: Button?, onClickListener: PurchaseFlowInterface?) {
        btnPurchase?.isEnabled = true

        btnPurchase?.setOnClickListener { v ->
            Utils.preventMultiClick(v)
            // Checks run in a fixed order: store subscriber first, then web premium user, and only
            // then the actual purchase.
            if (PurchaseManager.get(itemView.context).isSubscribed){
                // The cancellation text names the store in use: Huawei when only HMS is present,
                // Google otherwise.
                if (skuItem != null && skuItem.isSubscription && PurchaseManager.get(itemView.context).isSubscribedPurchased(skuItem.code)) {
                    var strRes = R.string.text_cancel_google_premium
                    if (!Utils.isGmsAvailable(itemView.context) && Utils.isHmsAvailable(itemView.context)) {
                            strRes = R.string.text_cancel_huawei_premium
                    }
                    Utils.showDialog(itemView.context, R.string.info_premium, strRes)
                } else if (skuItem != null && skuItem.isInApp && PurchaseManager.get(itemView.context).isInAppPurchased(skuItem.code)) {
                    Utils.showDialog(itemView.context, R.string.info_premium, R.string.premium_diario_ya_comprado)
                }
            } else if (UERegistroManager.getInstance().isPremiumWeb(itemView.context)) {
                // A null payment method becomes "", which falls through to the generic web-premium
                // message.
                val paySuscriptionMethod = UERegistroManager.getInstance().getSuscriptionMethodPay(itemView.context) ?: ""
                if (paySuscriptionMethod.equals(KEY_PAY_APPLE, ignoreCase = true)) {
                    Utils.showDialog(itemView.context, R.string.info_premium, R.string.text_cancel_apple_premium)
                } else if (paySuscriptionMethod.equals(KEY_PAY_GOOGLE, ignoreCase = true)) {
                    Utils.showDialog(itemView.context, R.string.info_premium, R.string.text_cancel_google_premium)
                } else {
                    Utils.showDialog(itemView.context, R.string.info_premium, R.string.text_usuario_web_premium)
                }
            } else {
                buySubscription(skuItem, onClickListener, mPurchaseListener)
            }
        }
    }

    /**
     * Add-to-cart and checkout events are tracked before the listener check, so they are recorded
     * even when no purchase flow starts.
     */
    private fun buySubscription(skuItem: ISkuItem?, onClickListener: PurchaseFlowInterface?, mPurchaseListener: PurchaseListener?) {
        if (itemView.context == null || skuItem == null ) return
        StatsTracker.trackAddToCart(itemView.context, skuItem)
        StatsTracker.trackStartCheckout(itemView.context, skuItem, mFrom)
        if (mPurchaseListener == null) return
        // GMS is preferred over HMS. With neither available, nothing happens after tracking. Both
        // branches cast the context to Activity, so the holder's views must be inflated from an
        // Activity context.
        if (Utils.isGmsAvailable(itemView.context)) {
            onClickListener?.onPurchaseFlowStart(skuItem)
            PurchaseManager.get(itemView.context).startPurchaseFlowReplacingOld(itemView.context as Activity, mPurchaseListener.newBilling(), skuItem)
        } else if (Utils.isHmsAvailable(itemView.context)) {
            onClickListener?.onPurchaseFlowStart(skuItem)
            PurchaseManager.get(itemView.context).gotoPaySubs(itemView.context as Activity, skuItem)
        }
    }

    companion object {
        /**
         * The "$" is escaped so the constant holds a literal dollar sign rather than a string
         * template.
         */
        const val KEY_PRICE_IN = "\$priceIntrod"
        const val KEY_PRICE = "\$price"
        const val KEY_CURRENCY = "\$currency"
        const val KEY_PERIOD = "\$period"
        const val KEY_PAY_APPLE = "apple"
        const val KEY_PAY_GOOGLE = "google"
        fun onCreate(viewGroup: ViewGroup, onClickListener: PurchaseFlowInterface?, purchaseListener: PurchaseListener?, from: String): OfferItemViewHolder {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return OfferItemViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.premium_offer_card_item, viewGroup, false), onClickListener, purchaseListener, from )
        }
    }
}
