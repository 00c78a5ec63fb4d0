/*
 * Shows the Google Play in-app review prompt and remembers that it did. reviewApp checks a boolean
 * in the default shared preferences, asks the Play review API for review info, launches the flow
 * and sets the flag once that flow completes, so later calls return early. One shared instance is
 * exposed through the companion's lazy property.
 */
package com.ue.projects.expansion.inappreviews

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.google.android.play.core.review.ReviewManagerFactory

class InAppReviewManager {
    fun reviewApp(context: Context) {
        // Only an Activity can host the review flow, so any other Context makes the call do
        // nothing.
        if (context !is Activity) return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val hasBeenRated = prefs.getBoolean(PREF_KEY_VALORADA, false)
        if (hasBeenRated) return

        val manager = ReviewManagerFactory.create(context)
        val flow = manager.requestReviewFlow()
        flow.addOnCompleteListener { result ->
            if (result.isSuccessful) {
                val reviewInfo = result.result
                val reviewFlow = manager.launchReviewFlow(context, reviewInfo!!)
                reviewFlow.addOnCompleteListener {
                    // This listener runs however the flow ended, so the flag is set even when the
                    // user dismissed the prompt.
                    prefs.edit().putBoolean(PREF_KEY_VALORADA, true).apply()
                }
            } else {
                // Storing false when the request fails leaves the flag unset, so a later call
                // tries again.
                prefs.edit().putBoolean(PREF_KEY_VALORADA, false).apply()
            }
        }
    }

    @Suppress("UNUSED_PARAMETER", "EmptyMethod")
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
    }

    companion object {
        private const val PREF_KEY_VALORADA = "valorada"
        /**
         * Lazy delegate over the holder object, so the instance is created on first access.
         */
        val instance: InAppReviewManager by lazy {  HOLDER.INSTANCE }
    }

    private object HOLDER {
        val INSTANCE = InAppReviewManager()
    }
}
