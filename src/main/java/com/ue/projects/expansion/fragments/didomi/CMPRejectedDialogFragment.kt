/*
 * Shows a bottom sheet that blocks the content until the user accepts all Didomi consent, opens
 * the purchase screen, logs in or switches account, or buys one of the subscription offers from
 * the master config. onCreateView inflates the layout and wires the fixed buttons. onCreateDialog
 * expands the sheet and rebuilds the offer rows each time it is shown. onResume refreshes the
 * session row and closes the sheet once the user is premium or consentless. Each button reports
 * its click to StatsTracker, with the from value read from the fragment arguments, before it acts.
 */
package com.ue.projects.expansion.fragments.didomi

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.EXRegistroActivity
import com.ue.projects.expansion.activities.PurchaseActivity
import com.ue.projects.expansion.purchases.ISkuItem
import com.ue.projects.expansion.purchases.MainPurchaseManager
import com.ue.projects.expansion.purchases.PurchaseListener
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.uecoreeditorial.datatype.master.SubscriptionWeb
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEConfig
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.ueregistro.UERegistroManager
import com.ue.projects.framework.ueregistro.listener.OnLogoutInterface

import io.didomi.sdk.Didomi

class CMPRejectedDialogFragment : BottomSheetDialogFragment {
    private var btnSession: TextView? = null
    private var txtSession: TextView? = null
    private var btnAccept: AppCompatButton? = null
    private var btnPremiumOffers: AppCompatButton? = null
    private var consentOffersContainer: LinearLayout? = null
    /**
     * Shown while a logout started from the session button is running, and hidden again in the
     * logout callback.
     */
    var progressBar: View? = null
    // Kept in the arguments, so that the sheet re-created by the system (no-argument constructor) keeps it.
    private val from: String
        get() = arguments?.getString("from") ?: ""

    constructor() : super()

    constructor(from: String) : super() {
        arguments = Bundle().apply { putString("from", from) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created, so that onCreateDialog builds the sheet with the
        // custom theme.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both views are looked up in this layout. Any missing view stays null, and every later
        // use goes through a safe call.
        val view = inflater.inflate(R.layout.fragment_cmp_rejected, container)
        btnSession = view.findViewById(R.id.cmp_rej_iniciar_sesion_btn)
        txtSession = view.findViewById(R.id.cmp_rej_premium_txt)
        btnAccept = view.findViewById(R.id.didomi__btn__accept)
        btnPremiumOffers = view.findViewById(R.id.premium_access_button)
        consentOffersContainer = view.findViewById(R.id.cmp_rej_offers_container)
        progressBar = view.findViewById(R.id.cmp_progress_bar)
        setCustomText()
        setButtonListener()
        return view
    }

    private fun setCustomText() {
        val master: UEMaster = UEMaster.getMaster(context)
        val config: UEConfig? = master.getmConfig()
        var customText: String? = null
        // Falls back to the bundled string when the config, its Didomi section or the text is
        // missing, so the button always gets a label.
        if (config != null && config.ueDidomiConfig != null && config.ueDidomiConfig!!.textAcceptScreenLock != null) {
            customText = config.ueDidomiConfig!!.textAcceptScreenLock
        }
        if (customText == null) customText = getString(R.string.accept_and_acces_em)
        btnAccept?.text = customText
    }

    private fun setButtonListener() {
        btnAccept?.setOnClickListener { view ->
            Utils.preventMultiClick(view)
            //Analytics: click in button-----------------------------------------------
            StatsTracker.trackConsentClickEvent(
                context,
                "acepte y acceda a expansion",
                from,
                true
            )
            // Accepting all purposes and hiding the notice comes before dismiss, so the sheet
            // closes only after consent is recorded.
            Didomi.getInstance().setUserAgreeToAll()
            Didomi.getInstance().hideNotice()
            dismiss()
        }

        // Opens the purchase screen but leaves this sheet open. The extra tells the purchase
        // screen where the user came from.
        btnPremiumOffers?.setOnClickListener { view ->
            Utils.preventMultiClick(view)
            val intent = Intent(context, PurchaseActivity::class.java)
            StatsTracker.trackConsentClickEvent(
                context,
                "descubre todas las ofertas",
                from,
                false
            )
            intent.putExtra("purchaseFrom", "pop-up consent")
            context?.startActivity(intent)
        }

        btnSession?.setOnClickListener { view ->
            Utils.preventMultiClick(view)
            //Analytics: click in button-----------------------------------------------
            StatsTracker.trackConsentClickEvent(
                context,
                "inicie sesion",
                from,
                false
            )

            // A logged-out user goes straight to login. A logged-in user must first confirm a
            // logout, because this button then means changing account.
            if (!UERegistroManager.getInstance().isUsuarioLogado(activity)) {
                goToLogin()
            } else {
                val dialogContext = context
                if (dialogContext != null) {
                    Utils.showDialog(dialogContext, R.string.login_out,
                        R.string.ue_cerrar_sesion_message_confirm,
                        R.string.continue_, { view ->
                            // Logout user
                            progressBar?.visibility = View.VISIBLE
                            // The progress bar stays visible until onLogout fires. Login opens
                            // only after logout completes, so the new session does not overlap the
                            // old one.
                            UERegistroManager.getInstance().logout(
                                activity,
                                "4",
                                object : OnLogoutInterface {
                                    override fun onLogout() {
                                        progressBar?.visibility = View.GONE
                                        goToLogin()
                                    }
                                }
                            )
                        },
                        R.string.cancel, { view -> })
                }
            }
        }
    }

    /**
     * Records the login origin, then starts the registration activity with the extras that Utils
     * adds to the intent.
     */
    fun goToLogin() {
        StatsTracker.trackEventActionOrigen(
            "showlogin",
            "login",
            "pop-up consent"
        )
        val intent = Intent(activity, EXRegistroActivity::class.java)
        Utils.addParamsRegisterIntent(activity, intent)
        startActivity(intent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val dialogWindow: Window? = dialog.window
        if (dialogWindow != null) {
            // Dims the content behind the sheet to 40 percent.
            dialogWindow.setDimAmount(0.4f)
        }
        dialog.setOnShowListener { _ ->
            val bottomSheetInternal =
                dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // Clears the sheet container's own background, so only the inflated layout's
            // background shows.
            bottomSheetInternal!!.setBackgroundResource(android.R.color.transparent)
            val mBottomSheetBehavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from<FrameLayout>(bottomSheetInternal)
            // Opens the sheet fully. With skipCollapsed set, a swipe down hides it instead of
            // stopping at a peek height.
            mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            mBottomSheetBehavior.setSkipCollapsed(true)
            // The offers are built on show, because this listener is where the sheet is ready.
            // Since the listener can fire again, addOffersToView clears old rows first.
            addOffersToView()
        }
        return dialog
    }

    private fun addOffersToView() {
        consentOffersContainer?.removeAllViews()
        val mCont: UEMaster = UEMaster.getMaster(context)
        // Builds one row per configured web subscription. A subscription is skipped when no
        // consent SKU matches its idApp, and no rows are built when the list is absent.
        mCont.getmConfig()?.premiumConfig?.subscriptionWeb?.let {
            for (web: SubscriptionWeb in it) {
                val sku: ISkuItem? = PurchaseManager.get(activity).getSkuItemConsent(web.idApp)
                if (sku != null) {
                    val view = View.inflate(context, R.layout.layout_consent_offer, null)
                    val btn: Button? = view.findViewById<Button>(R.id.offer_consentless_button)
                    val title: TextView? = view.findViewById<TextView>(R.id.offer_consentless_title)
                    val desc: TextView? = view.findViewById<TextView>(R.id.offer_consentless_desc)
                    // These SKU texts are defaults only. The config templates below overwrite all
                    // three views.
                    title?.text = sku.simpleTitle
                    desc?.text = sku.description
                    btn?.text = sku.introductoryPrice
                    val pricePair: Pair<String, String> = PurchaseManager.getPriceAndCurrency(sku.price)
                    // Normalises the price for display, for example "9.00" becomes "9,00" and then
                    // "9", while "4.99" becomes "4,99".
                    val finalPrice = pricePair.first!!.replace(".", ",").replace(",00", "")
                    val packageTag = sku.getSubscriptionPeriodStringRes(context?.resources)
                    // An empty intro price stays empty, so replacePurchaseKeys later puts the
                    // final price in its place.
                    var introPrice: String = sku.introductoryPrice ?: ""
                    if (introPrice.isNotEmpty()) {
                        val introPricePair: Pair<String, String> =
                            PurchaseManager.getPriceAndCurrency(introPrice)
                        val value: String? = introPricePair.first
                        introPrice = value?.replace(".", ",")?.replace(",00", "").toString()
                    }
                    title?.text = replacePurchaseKeys(
                        packageTag,
                        finalPrice,
                        pricePair,
                        introPrice,
                        web.title
                    )
                    desc?.text = replacePurchaseKeys(
                        packageTag,
                        finalPrice,
                        pricePair,
                        introPrice,
                        web.description
                    )
                    btn?.text = replacePurchaseKeys(
                        packageTag,
                        finalPrice,
                        pricePair,
                        introPrice,
                        web.titleButton
                    )
                    // Purchases need the host activity's billing listener. Without one the row is
                    // still added, but its button does nothing.
                    if (activity is PurchaseListener && btn != null) {
                        //Click on premium offers button (Didomi)------------------------------
                        btn.setOnClickListener {
                            Utils.preventMultiClick(btn)

                            StatsTracker.trackConsentClickEvent(
                                context, btn.text.toString(),
                                from, false
                            )
                            val appCont: Context? = context
                            if (appCont != null) {
                                StatsTracker.trackAddToCart(appCont, sku)
                                StatsTracker.trackStartCheckout(
                                    appCont, sku, "pop-up consent"
                                )
                                // GMS is checked before HMS. If neither is available, the click is
                                // still tracked but no purchase starts.
                                if (Utils.isGmsAvailable(appCont)) {
                                    val purchaseManager: MainPurchaseManager =
                                        PurchaseManager.get(appCont)
                                    purchaseManager.startPurchaseFlowReplacingOld(
                                        appCont as Activity,
                                        (activity as PurchaseListener).newBilling(), sku
                                    )
                                } else if (Utils.isHmsAvailable(appCont)) {
                                    // On HMS the subscription payment is started with the current
                                    // activity.
                                    PurchaseManager.get(appCont)
                                        .gotoPaySubs(activity, sku)
                                }
                            }
                        }
                    }
                    // Rows are added in the same order as the config list.
                    consentOffersContainer?.addView(view)
                }
            }
        }
    }

    /**
     * Fills the $priceIntrod, $price, $currency and $period placeholders in a config text. A null
     * text gives an empty string.
     */
    private fun replacePurchaseKeys(
        packageTag: String?,
        finalPrice: String?,
        pricePair: Pair<String, String>,
        introPrice: String?,
        text: String?
    ): String {
        // $priceIntrod must be replaced before $price, because $price is its prefix. Done the
        // other way, "$priceIntrod" would become the price followed by "Introd". For example,
        // "$priceIntrod$currency/$period" with intro "1", currency "€" and period "mes" gives
        // "1€/mes". With no intro price, the final price fills the slot.
        val purchaseText = (text ?: "").replace(
            "\$priceIntrod",
            if (introPrice.isNullOrEmpty()) (finalPrice ?: "") else introPrice
        ).replace("\$price", finalPrice ?: "").replace(
            "\$currency", pricePair.second ?: ""
        )
        return purchaseText.replace("\$period", packageTag ?: "")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the session row changes after the user comes back from login or
        // logout.
        val isLogged = UERegistroManager.getInstance().isUsuarioLogado(context)
        val emailText: String? =
            UERegistroManager.getInstance().getDatoPersonalUsuario(activity, "email")
        // When logged in, the email is left-aligned and the button offers a change of account.
        // Otherwise the prompt is right-aligned next to the login button.
        if (isLogged) {
            txtSession?.text = emailText
            txtSession?.gravity = Gravity.START
            btnSession?.text = getString(R.string.change_account)
        } else {
            txtSession?.text = getString(R.string.are_you_subs)
            txtSession?.gravity = Gravity.END
            btnSession?.text = getString(R.string.inicia_sesi_n)
        }

        // If user is premium and/or consentless dismiss this dialog
        val isPremiumWeb = UERegistroManager.getInstance().isPremiumWeb(activity)
        val isPremiumGoogle: Boolean = PurchaseManager.get(activity).isSubscribed
        val isPremiumEntel = PurchaseManager.get(activity).isConsentLess
        val isConsentlessWeb: Boolean = UERegistroManager.getInstance().isConsentLessWeb(activity)
        // Any one flag is enough. Users like these are not shown the wall, and all consent
        // purposes are declined for them.
        if (isPremiumWeb || isPremiumGoogle || isPremiumEntel || isConsentlessWeb) {
            // The consent change waits in onReady until the Didomi SDK is ready, while the sheet
            // is dismissed right away.
            Didomi.getInstance().onReady {
                Didomi.getInstance().setUserDisagreeToAll()
                Didomi.getInstance().hideNotice()
            }
            dismiss()
        }
    }
}
