/*
 * Shows a consent notice screen built from the Didomi SDK's texts, with buttons to accept all,
 * reject, open purpose or vendor preferences, and log in or switch accounts. onViewCreated binds
 * the views and wires the session button at once, shows the loading view, then fills the texts and
 * wires the other buttons only when Didomi reports ready. onResume refreshes the button labels and
 * session block from login and subscription state. The arguments written by newInstance are read
 * back in onViewCreated, and onDestroy unlocks the menu of a hosting MainContainerActivity.
 */
package com.ue.projects.expansion.fragments.didomi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.text.HtmlCompat
import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.MainContainerActivity
import com.ue.projects.expansion.fragments.BaseFragment
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.expansion.utils.DidomiUtils
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.uecoreeditorial.interfaces.OnTextLinkClicked
import com.ue.projects.framework.uecoreeditorial.utils.Utils
import com.ue.projects.framework.ueregistro.UERegistroManager
import com.ue.projects.framework.ueregistro.activity.RegistroActivity
import com.ue.projects.framework.ueregistro.listener.OnLogoutInterface
import io.didomi.sdk.Didomi

class DidomiFragment : BaseFragment() {

    /**
     * Origin label passed to every consent stats event; it stays empty when the argument is
     * missing.
     */
    private var mFrom = ""
    /**
     * When true, the rejection dialog opens as soon as the notice content has been filled in.
     */
    private var mOpenScreenLock = false
    private var lbDescription: TextView? = null
    private var lbTitle: TextView? = null
    private var lbVendorsCount: TextView? = null
    private var btnAccept: AppCompatButton? = null
    private var btnSetting: AppCompatButton? = null
    /**
     * Shown while waiting for Didomi to be ready and while a logout is in progress.
     */
    var loadingView: View? = null
    private var btnSession: TextView? = null
    private var txtSession: TextView? = null

    override fun getLayoutToLoad() = R.layout.fragment_didomi

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFrom = arguments?.getString(ARG_FROM) ?: ""
        mOpenScreenLock = arguments?.getBoolean(ARG_OPEN_SCREEN_LOCK, false) ?: false
        lbDescription = view.findViewById(R.id.didomi__lb__description)
        lbTitle = view.findViewById(R.id.didomi__lb__title)
        lbVendorsCount = view.findViewById(R.id.didomi__text_vendors_count)
        btnAccept = view.findViewById(R.id.didomi__btn__accept)
        btnSetting = view.findViewById(R.id.didomi__btn__setting)
        loadingView = view.findViewById(R.id.didomi__progressbar)
        btnSession = view.findViewById(R.id.didomi__iniciar_sesion_btn)
        txtSession = view.findViewById(R.id.didomi__premium_txt)

        // A logged-out user goes straight to login; a logged-in user must confirm, is logged out,
        // and is then sent to login, so this button also switches accounts.
        btnSession?.setOnClickListener {
            Utils.preventMultiClick(it)
            StatsTracker.trackConsentClickEvent(
                context,
                "inicia sesion_notice",
                mFrom,
                false
            )
            if (!UERegistroManager.getInstance().isUsuarioLogado(activity)) {
                goToLogin()
            } else {
                context?.let { ctx ->
                    com.ue.projects.expansion.utils.Utils.showDialog(
                        ctx,
                        R.string.login_out,
                        R.string.ue_cerrar_sesion_message_confirm,
                        R.string.continue_,
                        {
                            // The loading view stays visible until onLogout runs, which hides it
                            // before opening the login screen.
                            loadingView?.visibility = View.VISIBLE
                            UERegistroManager.getInstance()
                                .logout(
                                    activity,
                                    "2",
                                    object : OnLogoutInterface {
                                        override fun onLogout() {
                                            loadingView?.visibility = View.GONE
                                            goToLogin()
                                        }
                                    }
                                )
                        },
                        R.string.ue_cancel,
                        { }
                    )
                }
            }
        }

        // Hidden again only inside the onReady callback, so it covers the time before the SDK
        // texts are available.
        loadingView?.visibility = View.VISIBLE
        StatsTracker.trackConsentShowEvent(
            context,
            mFrom
        )
        Didomi.getInstance().onReady {
            // The callback can run after the fragment is detached, and the code below needs a
            // context and getString, so it stops early in that case.
            if (!isAdded || context == null) return@onReady
            loadingView?.visibility = View.GONE

            val labelDescription = Didomi.getInstance().getText("notice.content.notice")

            // Takes the "es" entry and doubles each break, e.g. "a<br />b" becomes "a<br /><br
            // />b"; if the text or that entry is null, the string resource is used instead.
            val description = labelDescription?.get("es")?.replace("<br />", "<br /><br />")
                ?: getString(R.string.didomi_desc)

            Utils.customSetText(
                context as Activity,
                description,
                lbDescription,
                object : OnTextLinkClicked {
                    override fun onClicked(url: String) {
                        Utils.preventMultiClick(view)
                        Log.d(TAG, "onClicked: $url")
                        // For a link containing Didomi.preferences.show('abc'), splitting on "('"
                        // gives "abc')" and splitting that on "'" gives "abc", which opens
                        // preferences at that purpose.
                        if (url.contains("Didomi.preferences.show('")) {
                            val purposeId = url.split("('")[1].split("'")[0]
                            Didomi.getInstance().showPreferences(context as AppCompatActivity, purposeId)
                        } else if (url.startsWith("https://")) {
                            Utils.openExternally(activity, url)
                        } else {
                            Didomi.getInstance().showPreferences(context as AppCompatActivity)
                        }
                    }
                }
            )

            val labelTitle = Didomi.getInstance().getText("notice.content.title")

            val title = labelTitle?.get("es") ?: getString(R.string.didomi_title)

            lbTitle?.text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)

            // A user counts as premium with either a store subscription or web premium, and this
            // picks the subscriber variants of both button texts.
            val isPremiumUsr = PurchaseManager.get(context).isSubscribed || UERegistroManager.getInstance().isPremiumWeb(context)

            val settingText = if (isPremiumUsr) {
                UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textCancelSubs
            } else {
                UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textCancel
            }

            val acceptText = if (isPremiumUsr) {
                UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textAcceptSubs
            } else {
                UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textAccept
            }

            val vendorsText = UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textVendors

            // Each button falls back to its string resource when the config or the text is
            // missing.
            btnSetting?.text = settingText ?: getString(R.string.config)
            btnAccept?.text = acceptText ?: getString(R.string.accept)

            // The configured template, or the resource, is formatted with the SDK's total vendor
            // count, e.g. a "%d" template with 42 vendors gives "42".
            val text = SpannableString(
                String.format(
                    vendorsText ?: getString(R.string.didomi_vendors_count),
                    Didomi.getInstance().totalVendorCount
                )
            )
            // Underlines the whole label so it reads as a link.
            text.setSpan(UnderlineSpan(), 0, text.length, 0)
            lbVendorsCount?.text = text
            lbVendorsCount?.setOnClickListener {
                Didomi.getInstance().showPreferences(this@DidomiFragment.context as AppCompatActivity, "vendors")
            }

            // The accept event is tracked with true, while the session and reject buttons pass
            // false.
            btnAccept?.setOnClickListener {
                Utils.preventMultiClick(it)
                StatsTracker.trackConsentClickEvent(
                    it.context,
                    "aceptar y continuar",
                    mFrom,
                    true
                )
                agreeAndCloseClickListener()
            }

            btnSetting?.setOnClickListener {
                Utils.preventMultiClick(it)
                StatsTracker.trackConsentClickEvent(
                    it.context,
                    "rechazar y suscribirse",
                    mFrom,
                    false
                )
                // Premium state is checked again at click time because it can change after
                // onReady, for example after a purchase or login.
                val isUserPremium= UERegistroManager.getInstance().isPremiumWeb(activity) || PurchaseManager.get(activity).isSubscribed
                if (isUserPremium) {
                    // Premium users reject directly and the notice closes; everyone else gets the
                    // rejection dialog instead.
                    DidomiUtils.disagreeToAllAndHideNotice()
                } else {
                    openScreenLock()
                }
            }

            if (mOpenScreenLock) {
                openScreenLock()
            }

        }
    }

    /**
     * Runs on every return to the screen, for example after login, so labels follow the current
     * subscription state; this can happen before onReady has filled the notice.
     */
    override fun onResume() {
        super.onResume()
        val userLoged = UERegistroManager.getInstance().isUsuarioLogado(context)
        val isPremiumUsr = PurchaseManager.get(context).isSubscribed || UERegistroManager.getInstance().isPremiumWeb(context)
        val settingText = if (isPremiumUsr) {
            UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textCancelSubs
        } else {
            UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textCancel
        }

        val acceptText = if (isPremiumUsr) {
            UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textAcceptSubs
        } else {
            UEMaster.getMaster(context).mConfig?.ueDidomiConfig?.textAccept
        }

        btnSetting?.text = settingText ?: getString(R.string.config)
        btnAccept?.text = acceptText ?: getString(R.string.accept)

        // A logged-in user sees their email and a change-account label, and the consent-less check
        // runs.
        if (userLoged) {
            val textUser = UERegistroManager.getInstance()
                .getDatoPersonalUsuario(activity, "email")

            txtSession?.text = textUser
            btnSession?.text = getString(R.string.change_account)

            tryDisagreeAllAndCloseConsent()

        } else {
            txtSession?.text = getString(R.string.are_you_subs)
            btnSession?.text = getString(R.string.login_in)
        }
    }

    /**
     * Only users flagged consent-less by the store or the web account get an automatic
     * disagree-to-all; the SDK calls wait for onReady.
     */
    private fun tryDisagreeAllAndCloseConsent() {
        if (PurchaseManager.get(activity).isConsentLess || UERegistroManager.getInstance().isConsentLessWeb(activity)) {
            Didomi.getInstance().onReady {
                Didomi.getInstance().setUserDisagreeToAll()
                Didomi.getInstance().hideNotice()
            }
        }
    }

    /**
     * Opens the registration activity with the extras added by addParamsRegisterIntent.
     */
    fun goToLogin() {
        val intent = Intent(activity, RegistroActivity::class.java)
        com.ue.projects.expansion.utils.Utils.addParamsRegisterIntent(activity, intent)
        startActivity(intent)
    }

    /**
     * Shows the rejection dialog over the parent fragment manager, passing the origin label on for
     * its own tracking.
     */
    private fun openScreenLock() {
        CMPRejectedDialogFragment(mFrom).show(parentFragmentManager, "tag")
    }

    /**
     * Accepts every purpose and vendor, then closes the notice.
     */
    private fun agreeAndCloseClickListener() {
        Didomi.getInstance().setUserAgreeToAll()
        Didomi.getInstance().hideNotice()
    }

    /**
     * The hosting activity's menu is unlocked when this screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity is MainContainerActivity) {
            (activity as MainContainerActivity).menuFragment?.unlock()
        }
    }

    companion object {
        private const val ARG_FROM = "from"
        private const val ARG_OPEN_SCREEN_LOCK = "openScreenLock"
        const val TAG = "DidomiFragment"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment DidomiFragment.
         */
        fun newInstance(openScreenLock: Boolean = false, from: String) =
            DidomiFragment().apply {
                // Both values are stored in arguments so they are read back in onViewCreated;
                // openScreenLock defaults to false.
                arguments = Bundle().apply {
                    putString(ARG_FROM, from)
                    putBoolean(ARG_OPEN_SCREEN_LOCK, openScreenLock)
                }
            }

    }

    /**
     * Empty, so this screen records no analytics on start beyond the consent events above.
     */
    override fun analiticaStart() {

    }
}
