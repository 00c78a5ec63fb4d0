/*
 * Shows the premium subscription paywall: it waits for the master configuration, connects to
 * Google Play billing or the Huawei store depending on which services the device has, loads the
 * product inventory and then builds the offer list from the configured web subscriptions. Control
 * runs onCreate, then initMaster (only when the master is not yet initialized), then initBilling,
 * then an inventory callback, then bindViews. mProducts is the state shared between the billing
 * callbacks and bindViews, so offers can only be matched to store products after an inventory load
 * has stored it. Three helpers switch between the progress, error and content views as these steps
 * succeed or fail.
 */
package com.ue.projects.expansion.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.text.HtmlCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.ue.projects.expansion.R
import com.ue.projects.expansion.datatypes.inAppPurchases.PremiumOffer
import com.ue.projects.expansion.holders.paywall.adapter.OffersAdapter
import com.ue.projects.expansion.purchases.ISkuItem
import com.ue.projects.expansion.purchases.ProductsCallback
import com.ue.projects.expansion.purchases.PurchaseListener
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.ueanalitica.manager.UEStateTracker
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication
import com.ue.projects.framework.uecoreeditorial.datatype.master.SpecialOffer
import com.ue.projects.framework.uecoreeditorial.datatype.master.SubscriptionWeb
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEPremiumConfig
import com.ue.projects.framework.ueregistro.UERegistroManager

/**
 * Also acts as the PurchaseListener that serves the loaded SKUs and is told when a subscription
 * completes.
 */
class PurchaseActivity : BaseActivity(), PurchaseListener {

    /**
     * Views are nullable because findViewById may return null, so every access below uses safe
     * calls.
     */
    private var offersAdapter: OffersAdapter? = null
    private var lbOfferHeader: TextView? = null
    private var errorText: TextView? = null
    private var viewError: View? = null
    private var viewProgress: View? = null
    private var rwOffers: RecyclerView? = null
    private var lbStateSession: TextView? = null
    private var lbLoginLink: TextView? = null
    private var btnRestorePurchase: Button? = null
    private var btnShowMore: Button? = null
    private var lbFAQLink: TextView? = null
    private var lbTerms: TextView? = null
    /**
     * Store products from the last inventory load; stays null until a GMS or HMS callback assigns
     * it.
     */
    private var mProducts: List<ISkuItem>? = null
    /**
     * Origin of the paywall from the "purchaseFrom" extra, or empty when absent; it is set in
     * onCreate before the adapter, analytics or click handlers read it.
     */
    private lateinit var mFrom: String

    override fun getMainLayout() = R.layout.activity_purchase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewError = findViewById(R.id.ue_cms_item_error_view)
        viewProgress = findViewById(R.id.ue_cms_item_progress_view)
        rwOffers = findViewById(R.id.purchase__rw__offers_available)
        lbLoginLink = findViewById(R.id.premium_paywall__lb__login_link)
        btnRestorePurchase = findViewById(R.id.premium_paywall__btn__restore_purchase)
        lbFAQLink = findViewById(R.id.premium_faq)
        lbTerms = findViewById(R.id.premium_paywall__lb__terms)
        btnShowMore = findViewById(R.id.btn_saber_mas)
        lbStateSession = findViewById(R.id.premium_paywall__lb__subtitle)
        lbOfferHeader = findViewById(R.id.purchase__lb__introductory_offer)
        errorText = findViewById(R.id.ue_cms_item_error_text_2)

        // Tablets keep the orientation they already have; phones reset it to unspecified, and if
        // that throws the trace is printed and creation continues.
        when (resources.getBoolean(R.bool.device_is_tablet)) {
            true -> {}
            false -> try {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } catch (ise: IllegalStateException) {
                ise.printStackTrace()
            }
        }

        if (mToolbar != null) {
            // Leaving via the toolbar reports RESULT_CANCELED to the caller before finishing.
            mToolbar.setNavigationOnClickListener {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
            setSupportActionBar(mToolbar)
        }

        val arguments = intent.extras
        mFrom = arguments?.getString("purchaseFrom") ?: ""
        // Progress shows until an inventory callback or an error replaces it; listeners are wired
        // now so they exist before any data arrives.
        showProgressView()
        prepareExtraInfo()
        // Billing needs the master configuration, so when it is not ready yet initBilling runs
        // from the initMaster callback instead.
        if (UEMaster.isInitialized()) {
            initBilling()
        } else {
            initMaster()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the registration manager first so it can finish its own
        // login handling.
        UERegistroManager.getInstance().onActivityResult(this, requestCode, resultCode, data)
        when (requestCode) {
            // Returning from the login screen
            1000 -> bindViews()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun refreshData() {}

    override fun initBilling() {
        // GMS is checked first, so a device with both services uses Google Play billing and never
        // reaches the HMS branch.
        if (Utils.isGmsAvailable(this)) {
            val bCLient = newBilling()
            bCLient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    when (billingResult.responseCode) {
                        // Only a successful connection loads products; any other code is just
                        // logged and the progress view stays on screen.
                        BillingClient.BillingResponseCode.OK -> loadInventory()
                        else -> Log.d(TAG, "onBillingSetupFinished - responseCode: ${billingResult.responseCode}")
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected: ")
                }
            })
        } else if (Utils.isHmsAvailable(this)) {
            // HMS loads products directly, without the analytics call that the GMS path makes in
            // loadInventory.
            PurchaseManager.get(this).getHmsInventory(this, object : ProductsCallback{
                override fun onInventoryLoaded(products: List<ISkuItem>?) {
                    mProducts = products
                    bindViews()
                }

                override fun onError() {
                    showErrorView()
                }

            })
        } else {
            showErrorView()
        }

    }

    /**
     * Sends the paywall page view, then asks PurchaseManager for the product list, passing a new
     * billing client; success stores the products and binds the views, failure shows the error
     * view.
     */
    private fun loadInventory() {
        sendAnalytics()
        PurchaseManager.get(this).getInventory(this, newBilling(), object : ProductsCallback {
            override fun onInventoryLoaded(products: List<ISkuItem>?) {
                mProducts = products
                bindViews()
            }

            override fun onError() {
                showErrorView()
            }
        })
    }

    private fun initMaster() {
        // Initializes the master configuration for the current app version; success continues into
        // initBilling, so billing starts only once the config exists.
        UECoreApplication.getInstance().initMaster(this, Utils.getAppVersionCode(this), object : UEMaster.MasterInterface {
            override fun onMasterInitialized() {
                initBilling()
            }

            override fun onMasterError(message: String) {
                showErrorView()
            }
        })
    }

    /**
     * Builds one PremiumOffer per configured web subscription, filters and orders them via
     * getProductsAvailableOrdered, then sets the session texts, the offer header and the restore
     * button.
     */
    private fun bindViews() {
        val uem: UEMaster = UEMaster.getMaster(this)
        val premiumConfig: UEPremiumConfig? = uem.mConfig?.premiumConfig
        val subscriptionsWeb: List<SubscriptionWeb>? = premiumConfig?.subscriptionWeb

        // Without any configured web subscription there are no offers to build.
        if (subscriptionsWeb.isNullOrEmpty()) {
            showErrorView()
        } else {
            var currentProductSku: String? = PurchaseManager.get(this).getCurrentProduct()
            val isPremiumWeb = UERegistroManager.getInstance().isPremiumWeb(this)

            // A user with no store subscription but a web premium account is matched through the
            // subscription id stored by the registration manager.
            if (currentProductSku == null && isPremiumWeb) {
                currentProductSku = UERegistroManager.getInstance().getSuscriptionId(this)
            }

            val productsList = ArrayList<PremiumOffer>()
            // Each subscription is paired with the store item whose code equals its idApp ignoring
            // case, or null when none matches. It is flagged as current when currentProductSku
            // equals idWeb for web premium users, or idApp otherwise; e.g. web premium with stored
            // id "W1" flags the entry whose idWeb is "W1".
            premiumConfig?.let { it ->
                it.subscriptionWeb?.forEach { subWeb->
                    productsList.add(
                        PremiumOffer(
                            getSkuItems()?.firstOrNull { subWeb.idApp?.equals(it.code, true) == true },
                            subWeb,
                            currentProductSku == (if(isPremiumWeb) subWeb.idWeb else subWeb.idApp)
                        )
                    )
                }
            }

            val offersAvailable = getProductsAvailableOrdered(this, productsList)
            offersAdapter = OffersAdapter(offersAvailable, null, this, mFrom)
            rwOffers?.setAdapter(offersAdapter)
            loadExtraInfo(isPremiumWeb)

            val specialOffer: SpecialOffer? = UEMaster.getMaster(this).mConfig?.premiumConfig?.specialOffer
            val offerText = specialOffer?.text
            when {
                // The configured special offer text is rendered as HTML in the header when it is
                // non-empty.
                !offerText.isNullOrEmpty() -> lbOfferHeader?.setText(HtmlCompat.fromHtml(offerText!!,HtmlCompat.FROM_HTML_MODE_LEGACY))
            }

            // On HMS the monthly item's introductory price replaces the header text; plain let
            // runs even when no "P1M" item exists, and the null-safe checks then skip the update.
            if (Utils.isHmsAvailable(this)) {
                getSkuItems()?.firstOrNull { it.subscriptionPeriod == "P1M" }.let {
                    if(!it?.introductoryPrice.isNullOrEmpty() && !it?.price.isNullOrEmpty()){
                        val values = PurchaseManager.getPriceAndCurrency(it?.introductoryPrice)
                        // Turns the decimal point into a comma and drops ",00"; e.g. first "4.99"
                        // with second "€" gives "4,99€", and "5.00" gives "5€".
                        val price = "${values.first.replace(".", ",").replace(",00", "")}${values.second}"
                        lbOfferHeader?.setText(getString(R.string.premium_introductory_offer, price))
                    }
                }
            }
        }
        showContentView()
    }

    /**
     * Wires the static links once in onCreate: login, FAQ and terms pages, and a support email
     * chooser.
     */
    private fun prepareExtraInfo() {
        lbLoginLink?.setOnClickListener { onLoginClicked(it) }
        lbFAQLink?.setOnClickListener { Utils.openOnWeb(this, it, "https://help.publisher.example") }
        lbTerms?.setOnClickListener { view ->
            com.ue.projects.framework.uecoreeditorial.utils.Utils.preventMultiClick(view)
            Utils.openOnWeb(this, view, "https://www.publisher.example/registro/registro-aviso-legal.html")
        }
        btnShowMore?.setOnClickListener {
            val supportMailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", FIDELITY_MAIL, null))
            supportMailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            supportMailIntent.putExtra(Intent.EXTRA_TEXT, "")
            startActivity(Intent.createChooser(supportMailIntent, getString(R.string.ajustes_contacta_elegir_email_app)))
        }
    }

    /**
     * Tracks the login prompt only for users who are not logged in, then opens registration with a
     * scale-up animation from the tapped view; its result returns through onActivityResult with
     * code 1000.
     */
    private fun onLoginClicked(v: View) {
        if (!UERegistroManager.getInstance().isUsuarioLogado(this)) {
            StatsTracker.trackEventActionOrigen("showlogin", "login", mFrom)
        }
        val i = Intent(this, EXRegistroActivity::class.java)
        Utils.addParamsRegisterIntent(v.context, i)
        val options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.width, v.height)
        ActivityCompat.startActivityForResult(this, i, 1000, options.toBundle())
    }

    /**
     * Picks the session texts from two flags. Without a store subscription or web premium, a
     * logged user sees the signed-in label and profile link, while others get no label and a
     * premium login link. With either one, the label always shows and non-logged users are asked
     * to sign in and sync.
     */
    private fun loadExtraInfo(premiumWeb: Boolean) {
        val mIsLogged = UERegistroManager.getInstance().isUsuarioLogado(this)
        if (!PurchaseManager.get(this).isSubscribed() && !premiumWeb) {
            if (mIsLogged) {
                lbStateSession?.visibility = View.VISIBLE
                lbStateSession?.setText(R.string.sesion_iniciada)
                lbLoginLink?.setText(R.string.ver_perfil_paywall)
            } else {
                lbStateSession?.visibility = View.GONE
                lbLoginLink?.setText(R.string.ini_ses_si_eres_prem)
            }
        } else {
            lbStateSession?.visibility = View.VISIBLE

            if (mIsLogged) {
                lbStateSession?.setText(R.string.sesion_iniciada)
                lbLoginLink?.setText(R.string.ver_perfil_paywall)
            } else {
                lbStateSession?.setText(R.string.ya_tienes_cuenta)
                lbLoginLink?.setText(R.string.ini_ses_sincroniza_web)
            }
        }
        // The restore button is only configured for store subscribers.
        if (PurchaseManager.get(this).isSubscribed()) {
            setStateBtnRestorePurchases()
        }
    }

    /**
     * The button appears when the stored AUTO_RENEWING_PREMIUM flag is false, which is also the
     * default when the key was never written.
     */
    private fun setStateBtnRestorePurchases() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (!prefs.getBoolean(AUTO_RENEWING_PREMIUM, false)) {
            btnRestorePurchase?.visibility = View.VISIBLE
            btnRestorePurchase?.setOnClickListener {
                // The current SKU is read at click time, not when the listener is set.
                val skuItem  = PurchaseManager.get(this@PurchaseActivity).currentSkuItem

                StatsTracker.trackAddToCart(this@PurchaseActivity, skuItem)
                StatsTracker.trackStartCheckout(this@PurchaseActivity, skuItem, mFrom)

                when {
                    // On GMS the purchase replaces the existing subscription; on HMS it goes to
                    // the subscription payment flow, and with neither service the tap only tracks
                    // events.
                    Utils.isGmsAvailable(this@PurchaseActivity) -> PurchaseManager.get(this@PurchaseActivity).startPurchaseFlowReplacingOld(this@PurchaseActivity, newBilling(), skuItem)
                    Utils.isHmsAvailable(this@PurchaseActivity) -> PurchaseManager.get(this@PurchaseActivity).gotoPaySubs(this, skuItem)
                }
            }

        } else {
            btnRestorePurchase?.visibility = View.GONE
        }
    }

    private fun showProgressView() {
        viewError?.visibility = View.GONE
        viewProgress?.visibility = View.VISIBLE
    }

    private fun showErrorView() {
        errorText?.text = getString(R.string.purchase_error_text)
        viewError?.visibility = View.VISIBLE
        viewProgress?.visibility = View.GONE
    }

    private fun showContentView() {
        rwOffers?.visibility = View.VISIBLE
        viewError?.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the progress view's space in the layout.
        viewProgress?.visibility = View.INVISIBLE
    }

    private fun sendAnalytics() {
        // Splits the section path into its four segments, e.g. ["premium", "proceso", "landing",
        // "general"].
        val tempArray: Array<String> = SUBSECTIONS.split("/").toTypedArray()
        // Returns without tracking when there is no Firebase tracker.
        val mStateTracker: UEStateTracker? = UETrackingManager.getInstance()?.firebaseTracker ?: return
        mStateTracker?.let {
            val args = it.createTrackParams(this, Utils.getAppVersionName(this),
                tempArray, null, NEWS_TITLE, TAG, null, CONTENT_TYPE, null, null, null, null,
                null, null, null, false)
            if (intent != null && intent.extras != null) {
                val bundle: Bundle? = intent.extras
                if (bundle != null) {
                    // Adds the paywall origin as the product title only when the extra is present
                    // and non-empty.
                    if (bundle.containsKey("purchaseFrom")) {
                        val productTitle = bundle.getString("purchaseFrom")
                        if (!TextUtils.isEmpty(productTitle)) {
                            args!![KEY_PRODUCT_TITLE] = productTitle!!
                        }
                    }
                }
            }
            it.trackData(this, args)
        }
    }

    /**
     * Serves the stored products to listeners; null before the first inventory load.
     */
    override fun getSkuItems(): List<ISkuItem>? = mProducts

    override fun onSubscriptionCompleted() {
       // Reloads the inventory after a purchase so bindViews redraws the offers with the new
       // current product.
       initBilling()
    }

    companion object {
        /**
         * Preference key read by setStateBtnRestorePurchases to decide whether the restore button
         * shows.
         */
        const val AUTO_RENEWING_PREMIUM = "AUTORENEWING_PREMIUM"
        const val SUBSECTIONS = "premium/proceso/landing/general"
        const val TAG = "premium"
        const val NEWS_TITLE = "Hazte premium "
        const val CONTENT_TYPE = "proceso"
        const val KEY_PRODUCT_TITLE = "be_product_title_conversion"
        const val FIDELITY_MAIL = "contacto@publisher.example"
        const val ORIGINAL_PRICE_YEARLY = "original_price_yearly"

        /**
         * Returns offers in the order of the active subscription ids from PurchaseManager. Offers
         * whose store code is not in that list are dropped, a repeated id adds the same offer
         * again, and a null list gives an empty result.
         */
        fun getProductsAvailableOrdered(context: Context, offersAvailable: List<PremiumOffer>): List<PremiumOffer>{
            val orderedAvailableProducts = ArrayList<PremiumOffer>()
            PurchaseManager.get(context).getActiveSubs(context)?.forEach { skuId ->
                offersAvailable.find { it.skuItem?.code == skuId }?.let { orderedAvailableProducts.add(it) }
            }
            return orderedAvailableProducts
        }
    }
}
