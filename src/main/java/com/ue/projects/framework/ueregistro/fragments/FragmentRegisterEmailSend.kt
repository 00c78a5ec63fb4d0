/*
 * Screen shown once a registration or activation email has gone out, or when a login hits an
 * account that is not yet active. getInstance stores the email and the isFromLogin flag as
 * arguments before the system creates the view. That flag picks the layout, the label that shows
 * the email and the view that triggers a resend. A resend posts the email and portal code as JSON
 * and switches the resend label into a sending state, which the success callback switches back.
 * Going back to login saves a flag that forces the login tab, then navigates back.
 */
package com.ue.projects.framework.ueregistro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.ue.projects.framework.library.R
import com.ue.projects.framework.ueregistro.UERegistroManager
import com.ue.projects.framework.ueregistro.conectividad.interfaces.ConnectionsResponseJSONInterface
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment que muestra al usuario que se ha enviado un email al email introducido
 */
class FragmentRegisterEmailSend : UeRegisterBaseFragment() {

    /**
     * Set in onViewCreated; findViewById returns null when the inflated layout lacks that id, so
     * every use goes through a safe call.
     */
    private var lbTitle: TextView? = null
    private var lbSubtitle: TextView? = null
    private var lbResend: TextView? = null

    private var groupResend: Group? = null

    private var btnBackToLogin: Button? = null

    private var btnResend: Button? = null

    /**
     * Held in the arguments, so each instance, one the system recreates too, keeps the layout and
     * click handling it was made for.
     */
    private val isFromLogin: Boolean
        get() = arguments?.getBoolean("isFromLogin") ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Login flow gets the account-not-active layout; otherwise the email-sent layout.
        return inflater.inflate(if (isFromLogin)
            R.layout.fragment_register_mail_no_confrm
        else
            R.layout.fragment_register_mail_send, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lbTitle = view.findViewById(R.id.ue_register_send__lb__title)
        lbSubtitle = view.findViewById(R.id.ue_register_send__lb__subtitle)
        lbResend = view.findViewById(R.id.ue_register_send__lb__resend)

        groupResend = view.findViewById(R.id.ue_login_remind__group__info_resended)

        btnBackToLogin = view.findViewById(R.id.ue_register_send__btn__back_login)
        btnResend = view.findViewById(R.id.ue_register_send__btn__resend_confirm)

        // A null or missing email becomes the empty string, which hides the resend label below.
        val email = arguments?.getString("mailUser") ?: ""

        // In login mode the email goes into the title and the resend button starts the request;
        // otherwise it goes into the subtitle and the resend label does.
        if (isFromLogin) {
            // Reenvío del mail de confirmación
            lbTitle?.setText(HtmlCompat.fromHtml(getString(R.string.account_no_active, email), 0))

            btnResend?.setOnClickListener {
                resendEmailCreateAccount(email)
            }
        } else {
            // Mostramos email de confirmación
            lbSubtitle?.setText(HtmlCompat.fromHtml(getString(R.string.create_account_send_email, email), 0))

            // Example: with "mailUser" set to null in getInstance, email is "" and the label is
            // GONE, so no resend can start with an empty address.
            lbResend?.visibility = if (email.isNotEmpty()) View.VISIBLE else View.GONE

            lbResend?.setOnClickListener {
                resendEmailCreateAccount(email)
            }
        }

        btnBackToLogin?.setOnClickListener {
            // Saved before navigating back, so the flag is already stored when the previous screen
            // comes back.
            UtilUERegistro.saveForceTabLogin(context, true)
            activity?.onBackPressed()
        }
    }

    /**
     * Reenviamos el mail de creación de cuenta
     * @param mail Mail de la cuenta nueva
     */
    private fun resendEmailCreateAccount(mail: String) {
        // Endpoint is the portal domain followed by the activation-resend path from resources.
        val urlResendMail = UtilUERegistro.obtenerDominioPortal() + getString(R.string.url_post_reenvio_mail_activacion)

        val objCreateAccount = JSONObject()
        try {
            objCreateAccount.put("email", mail)
            objCreateAccount.put("portal", UERegistroManager.getInstance().getCodPortal())

        } catch (e: JSONException) {
            e.printStackTrace()
            // A JSON failure returns before the UI changes, so the label is never left in the
            // sending state without a request.
            return
        }

        // Actualizamos UI
        updateLbResendState(true)

        UERegistroManager.getInstance().getConnectionDataInterface().postJSONRequest(urlResendMail, objCreateAccount, true, object : ConnectionsResponseJSONInterface {
            // requireContext in updateLbResendState throws once the fragment is detached, which
            // this isAdded check avoids.
            override fun onSuccess(jsonObject: JSONObject) {
                // The user may have gone back to login before the answer came.
                if (isAdded) updateLbResendState(false)
            }

            override fun onError(message: String) {
                UtilUERegistro.showGenericError(context)
            }
        })
    }

    /**
     * true shows the resend colour and resend_in text and hides the info group; false restores the
     * link colour and re_re_send text and shows the group.
     */
    private fun updateLbResendState(isSending: Boolean) {
        lbResend?.setTextColor(
                ContextCompat.getColor(requireContext(),
                        if (isSending)
                            R.color.ue_register_resend_text_color
                        else
                            R.color.ue_register_links)
        )

        // Reset dos texts
        lbResend?.setText(getString(if (isSending) R.string.resend_in else R.string.re_re_send))
        groupResend?.visibility = if (isSending) View.GONE else View.VISIBLE
    }

    companion object {

        const val TAG = "FragmentRegisterEmailSend"

        /**
         * The keys written here must match the ones read by isFromLogin and onViewCreated; a null
         * mailUser is stored as is.
         */
        fun getInstance(mailUser: String?, isFromLogin: Boolean): FragmentRegisterEmailSend {
            val fragment = FragmentRegisterEmailSend()
            val args = Bundle()
            args.putString("mailUser", mailUser)
            args.putBoolean("isFromLogin", isFromLogin)

            fragment.arguments = args
            return fragment
        }
    }

}
