/*
 * Prompts the user to rate the app when a news counter reaches exactly 30. It does this either
 * with a store-rating dialog or with an in-app review request. The dialog path shows the dialog
 * only once, using a "valorada" flag kept in the default shared preferences. In the dialog, the
 * yes button opens the app's store page and the close button dismisses it. A "valorar aplicacion"
 * page view is sent when the dialog builds its view and when an in-app review is requested.
 */
package com.ue.projects.expansion.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.ue.projects.expansion.R
import com.ue.projects.expansion.analitica.Analitica
import com.ue.projects.expansion.inappreviews.InAppReviewManager
import com.ue.projects.expansion.utils.Utils

class RateAppDialogFragment : DialogFragment() {

    companion object {

        fun newInstance(): RateAppDialogFragment {
            return RateAppDialogFragment()
        }

        @JvmStatic
        fun showRateApp(context : Context?, fragmentManager: FragmentManager?, numeroNoticias: Int) {
            //al llegar a 30 noticias es cuando mostraremos el Rate App
            if (numeroNoticias == NUMERO_NOTICIAS && context != null && fragmentManager != null) {
                showRateApp(context, fragmentManager)
            }
        }

        fun showInAppReview(context: Context?, numeroNoticias: Int) {
            // Unlike the dialog path, this path does not check or set the "valorada" flag.
            if (numeroNoticias == NUMERO_NOTICIAS) {
                InAppReviewManager.instance.reviewApp(context!!)
                analyticStart(context)
            }
        }

        /**
         * Shows the dialog if the app has not been rated yet, and saves in preferences that it was shown
         */
        private fun showRateApp(context: Context, fragmentManager: FragmentManager) {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            // True once the dialog has been shown before.
            val masterVersionCode = sharedPrefs.getBoolean("valorada", false)

            //show dialogFragment if not valued
            if (!masterVersionCode) {
                RateAppDialogFragment().show(fragmentManager, TAG)
                // The flag is set when the dialog is shown, not when the user rates, so closing
                // the dialog also stops it from appearing again.
                sharedPrefs.edit().putBoolean("valorada", true).apply()
            }
        }

        const val NUMERO_NOTICIAS = 30
        const val TAG = "Valorar APP"

        /**
         * Sends a page view with the single section "valorar aplicacion" and the type "especial",
         * with all other fields null or false.
         */
        private fun analyticStart(context: Context?) {
            context?.let {
                Analitica.sendAnalyticPageView(it, arrayOf("valorar aplicacion"),
                        null, null, null, null,
                        "especial", null, null, null,
                        null, null, null, false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        @SuppressLint("InflateParams")
        val view: View = inflater.inflate(R.layout.dialog_fragment_valorar, container)
        view.findViewById<View>(R.id.valorar_si).setOnClickListener { v ->
            Utils.preventMultiClick(v)
            // The store link is built only while the fragment is attached to an activity.
            if (activity != null) {
                //con HMS y sin GMS se usa el esquema appmarket://
                try {
                    startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            (if (!Utils.isGmsAvailable(context) && Utils.isHmsAvailable(context)) "app" else "") +
                                    "market://details?id=" + activity?.packageName
                        )
                    ))
                } catch (e: ActivityNotFoundException) {
                    // If no app handles the URI, the error is only logged, and the dialog is still
                    // dismissed below.
                    e.printStackTrace()
                }
                dismiss()
            }
        }
        view.findViewById<View>(R.id.valorar_cerrar).setOnClickListener {v: View? -> dismiss()}

        analyticStart(context)
        return view
    }

    override fun onDestroyView() {
        dialog?.setOnDismissListener(null)
        super.onDestroyView()
    }
}
