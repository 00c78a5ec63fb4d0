/*
 * First onboarding screen, offering register, login or close. The "isLoginForce" extra on the host
 * activity's intent changes the title and hides the close button and the legacy text. A logged-in
 * user instead sees one continue button that just leaves the screen. Register shows a premium
 * offer panel when the remote flag is on and the user is not premium, and otherwise opens
 * EXRegistroActivity in create-account mode. Close, continue and login each first forward the
 * click to the activity when it implements View.OnClickListener, then either go back or start
 * registration for a result.
 */
package com.ue.projects.expansion.fragments.onboarding

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.EXRegistroActivity
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.ueregistro.UERegistroManager

class OnBoardingFirstFragment : Fragment() {
    /**
     * This value is read in onCreateView and passed to the registration activity, so both screens
     * share the forced-login mode.
     */
    private var isLoginForce: Boolean = false

    private var btnRegister: Button? = null
    private var btnLogin: Button? = null
    private var btnContinue: Button? = null
    private var btnClose: ImageView? = null
    private var btnBackOffer: ImageView? = null
    /**
     * The offer panel is shown by initOfferView and hidden by the back arrow; it starts hidden
     * unless the layout says otherwise.
     */
    private var viewOffer: View? = null
    private var lbTitle: TextView? = null
    private var lbIsRegister: TextView? = null
    private var lbOfferMessage: TextView? = null
    private var lbLegacy: TextView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_start, container, false)
        this.btnRegister = view.findViewById(R.id.onboarding_start__btn__start)
        this.btnLogin = view.findViewById(R.id.onboarding_start__btn__login)
        this.viewOffer = view.findViewById(R.id.onboarding_start__view__welcome)
        this.lbOfferMessage = view.findViewById(R.id.welcome_offer__lb__msg)
        this.btnContinue = view.findViewById(R.id.welcome_offer__btn__continue)
        this.btnClose = view.findViewById(R.id.onboarding_start__btn__close)
        this.btnBackOffer = view.findViewById(R.id.welcome_offer__btn__back)
        this.lbTitle = view.findViewById(R.id.onboarding_start__lb__config)
        this.lbIsRegister = view.findViewById(R.id.onboarding_start__lb__msg_login)
        this.lbLegacy = view.findViewById(R.id.onboarding_start__lb__legacy)

        // True only when the intent has extras and the "isLoginForce" extra is set to true
        isLoginForce = activity?.intent?.extras?.getBoolean("isLoginForce", false) == true
        lbTitle?.text = HtmlCompat.fromHtml(
            if (isLoginForce) {
                getString(R.string.onboarding_config_app)
            } else {
                getString(R.string.onboarding_config_app_legacy)
            },
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )


        // The close event is tracked only for logged-out users. The activity then reacts through
        // onClick, and the screen is dismissed through the back dispatcher.
        btnClose?.setOnClickListener { v: View? ->
            if (!UERegistroManager.getInstance().isUsuarioLogado(context)) {
                StatsTracker.trackEventAction("aspalogininicio", "onboarding")
                Log.d(TAG, "OnBoarding event: aspalogininicio")
            }
            if (activity is View.OnClickListener) {
                (activity as View.OnClickListener).onClick(v)
            }
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        btnRegister?.setOnClickListener { v: View? ->
            goToRegisterOrShowOffer()
        }

        btnLogin?.setOnClickListener {
            goToLogin(false)
        }

        // These visibilities must be set before the logged-in check below, which forces close to
        // GONE; in the other order, a logged-in user who is not forced would see close again.
        btnClose?.visibility = if (isLoginForce) View.GONE else View.VISIBLE
        lbLegacy?.visibility = if (isLoginForce) View.GONE else View.VISIBLE

        if (UERegistroManager.getInstance().isUsuarioLogado(activity)) setViewForUserLogged()

        lbOfferMessage?.text = HtmlCompat.fromHtml(getString(R.string.welcome_offer_message), HtmlCompat.FROM_HTML_MODE_LEGACY)

        return view
    }

    /**
     * This swaps the register button's listener, so for a logged-in user it only notifies the
     * activity and goes back, without opening registration.
     */
    private fun setViewForUserLogged() {
        btnClose?.visibility = View.GONE
        btnLogin?.visibility = View.INVISIBLE
        lbIsRegister?.visibility = View.INVISIBLE
        btnRegister?.text = getString(R.string.continue_)
        btnRegister?.setOnClickListener {
            if (activity is View.OnClickListener) {
                (activity as View.OnClickListener).onClick(it)
            }
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun goToRegisterOrShowOffer() {
        // Show first offer
        if (UEMaster.getMaster(context).getConfigExtraParam(KEY_CONFIG_OFFER).toBoolean()
            && !PurchaseManager.get(context).isPremium
        ) {
            initOfferView()
        } else {
            goToLogin(true)
        }
    }

    private fun initOfferView() {
        viewOffer?.visibility = View.VISIBLE
        // Continuing from the offer opens registration in create-account mode.
        btnContinue?.setOnClickListener {
            goToLogin(true)
        }
        btnBackOffer?.setOnClickListener { viewOffer?.visibility = View.GONE }
        // A page view named "oferta" is recorded each time the panel is shown.
        UEAnalitica.sendAnalyticPageView(
            context,
            arrayOf<String>("oferta"),
            null,
            null,
            false,
            false,
            null,
            null
        )
    }

    private fun goToLogin(toRegister: Boolean) {
        // btnRegister is passed as the clicked view even when the login button started this call.
        if (activity is View.OnClickListener) {
            (activity as View.OnClickListener).onClick(btnRegister)
        }
        StatsTracker.trackEventActionOrigen("showlogin", "login", "onboarding")

        val intent = Intent(activity, EXRegistroActivity::class.java).apply {
            Utils.addParamsRegisterIntent(activity, this)
            putExtra("param_update_edition", false)
            // This is true from the register and offer paths and false from the login button.
            putExtra("GO_CREAR_CUENTA", toRegister)
            putExtra("isLoginForce", isLoginForce)
        }
        // The result comes back to this fragment under request code 1000.
        startActivityForResult(intent, 1000)
    }

    companion object {
        const val TAG = "OnBoardingFirstFragment"
        /**
         * Remote config key whose value decides whether register shows the offer panel first.
         */
        const val KEY_CONFIG_OFFER = "premium14dias"
    }
}
