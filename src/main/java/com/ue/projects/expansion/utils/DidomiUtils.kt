/*
 * Wraps the Didomi consent SDK for the app. It initializes the SDK once, and on each consent
 * change it stores a "1"/"0" flag per watched vendor in PersistentData and updates the related
 * trackers. It also decides whether the consent screen must be shown, based on paid consent-less
 * status, Didomi's own collection requirement, premium status and any refused purpose or vendor.
 * The screen is a DidomiFragment added under the tag "DidomiFragment". The registered event
 * listener uses that same tag to avoid adding a second copy and to remove the screen once consent
 * is settled. The showing and rejecting helpers defer their work through onReady, so they do
 * nothing until the SDK is ready.
 */
package com.ue.projects.expansion.utils

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction

import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.MainContainerActivity
import com.ue.projects.expansion.analitica.PermutiveTracker
import com.ue.projects.expansion.fragments.didomi.DidomiFragment
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.framework.ueanalitica.gfk.UEGfkManager
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData
import com.ue.projects.framework.ueregistro.UERegistroManager

import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.events.NoticeClickAgreeEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent

class DidomiUtils {

    companion object {
        const val TAG: String = "DidomiUtils"

        /**
         * Runs only when Didomi is not yet initialized and UEMaster is initialized; otherwise it
         * is a no-op. The consent listener is attached inside onReady, so updateAnalyticsConsent
         * runs on each consentChanged event after readiness. Any exception is logged and
         * swallowed.
         */
        fun init(application: Application, listener: AnalyticsListener) {
            if (!Didomi.getInstance().isInitialized && UEMaster.isInitialized()) {
                try {
                    val parameters =
                        DidomiInitializeParameters("YOUR_DIDOMI_API_KEY", null, null, null, false)
                    Didomi.getInstance().initialize(application, parameters)

                    Didomi.getInstance().onReady {
                        Didomi.getInstance().addEventListener(object : EventListener() {
                            override fun consentChanged(event: ConsentChangedEvent) {
                                updateAnalyticsConsent(application, listener)
                            }
                        })
                    }
                } catch (e: Exception) {
                    Log.e("App", "Error while initializing the Didomi SDK", e)
                }
            }
        }

        /**
         * Does nothing unless Didomi is ready. It reads the enabled vendor ids and writes one flag
         * per watched vendor under "VendorConsent" plus the id.
         */
        private fun updateAnalyticsConsent(context: Context, listener: AnalyticsListener) {
            try {
                if (Didomi.getInstance().isReady) {
                    val enabledVendors =
                        Didomi.getInstance().userStatus.vendors.consent.enabled

                    /**
                     * Comscore: 77
                     *      No  -> Track the Comscore consent in Firebase.
                     */
                    val trackComscore = enabledVendors.contains("77")
                    PersistentData.setString(context, "VendorConsent77", if (trackComscore) "1" else "0")
                    if (!trackComscore) {
                        // This event fires on every consent change while vendor 77 is off, not
                        // only when it is first switched off.
                        StatsTracker.trackFirebaseComscoreConsent0(context)
                    }

                    // Update ComScore values
                    val comscoreTracker =
                        UETrackingManager.getInstance().comscoreTracker
                    // The tracker may be null; in that case only the stored flag changes.
                    comscoreTracker?.updateUserConsent(if (trackComscore) "1" else "0")


                    /**
                     * GfK: 758
                     *      Notify the listener when the consent changes or GfK is not initialized.
                     */
                    val newVendorConsent758 = if (enabledVendors.contains("758")) "1" else "0"
                    // The old value must be read before the write below overwrites it. Its default
                    // "0" means a first-seen enabled vendor counts as a change, while a first-seen
                    // missing vendor does not.
                    val oldVendorConsent758 =
                        PersistentData.getString(context, "VendorConsent758", "0")
                    PersistentData.setString(context, "VendorConsent758", newVendorConsent758)


                    // Example: stored "0", now enabled gives "1" != "0", so setGfkConsent is
                    // called. Stored "1" and still enabled also calls it if the GfK manager is not
                    // initialized.
                    if (newVendorConsent758 != oldVendorConsent758 || !UEGfkManager.getInstance().isInitialized) {
                        listener.setGfkConsent()
                    }

                    // The flags for 373, 361 and 360 are only persisted here; 373 itself plays no
                    // part in the close check below.
                    val trackPermutive = enabledVendors.contains("373")
                    PersistentData.setString(context, "VendorConsent373", if (trackPermutive) "1" else "0")

                    val trackFacebook = enabledVendors.contains("361")
                    PersistentData.setString(context, "VendorConsent361", if (trackFacebook) "1" else "0")

                    val trackGoogle = enabledVendors.contains("360")
                    PersistentData.setString(context, "VendorConsent360", if (trackGoogle) "1" else "0")

                    /**
                     * PermutiveTracker: close it without consent for 361 or 360.
                     */
                    if (PermutiveTracker.instance.permutive != null) {
                        // Closes when either 361 or 360 is missing. Nothing in this class reopens
                        // the tracker when consent comes back.
                        if (!trackFacebook || !trackGoogle) {
                            PermutiveTracker.instance.close()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("App", "Error while initializing the Didomi SDK", e)
            }
        }

        fun showPreferences(activity: AppCompatActivity) {
            Didomi.getInstance().onReady {
                Didomi.getInstance().showPreferences(activity)
            }
        }

        /**
         * Rechaza todo y oculta el aviso.
         */
        fun disagreeToAllAndHideNotice() {
            // Rejects all consent first and then hides the notice, both only once the SDK is
            // ready.
            Didomi.getInstance().onReady {
                Didomi.getInstance().setUserDisagreeToAll()
                Didomi.getInstance().hideNotice()
            }
        }


        fun isDidomiConsentRequired(): Boolean {
            return Didomi.getInstance().isConsentRequired
        }

        /**
         * Asks whether user status should be collected, which is a different SDK query from
         * isConsentRequired above.
         */
        private fun isConsentRequiredByDidomi(): Boolean {
            return Didomi.getInstance().shouldUserStatusBeCollected()
        }

        /**
         * True when at least one purpose or one vendor is refused. A user who accepted everything
         * except one vendor still gets true.
         */
        fun haveConsentDisabled(): Boolean {
            return Didomi.getInstance().userStatus.purposes.consent.disabled.isNotEmpty() || Didomi.getInstance().userStatus.vendors.consent.disabled.isNotEmpty()
        }

        /**
         * Consent-less status can come from either an in-app purchase or the web registration.
         */
        private fun isConsentPaid(context: Context?): Boolean {
            return PurchaseManager.get(context).isConsentLess || UERegistroManager.getInstance().isConsentLessWeb(context)
        }

        /**
         * Paid consent-less always gives false. Otherwise the result is true if Didomi wants
         * status collected, or if a non-null context belongs to a non-premium user who refused
         * something. Example: a non-premium user with one disabled vendor gives true; the same
         * user when premium gives false. With a null context, only Didomi's requirement decides.
         */
        fun shouldConsentBeShowed(context: Context?): Boolean {
            return !isConsentPaid(context) && (isConsentRequiredByDidomi() || (context != null && !isPremium(context) && haveConsentDisabled()))
        }

        fun isPremium(context: Context) : Boolean {
            return PurchaseManager.get(context).isSubscribed() || UERegistroManager.getInstance().isPremiumWeb(context)
        }

        /**
         * Inside onReady, it either shows the fragment after calling onShowed, or records a
         * refuse-all for paid consent-less users before calling onCompleted. When addListener is
         * true, the event listener is registered after that decision.
         */
        fun showDidomiConsentRequired(activity: AppCompatActivity, listener: DidomiInterface? = null, addListener: Boolean, openScreenLock: Boolean = false, from: String) {
            Didomi.getInstance().onReady {
                if (shouldConsentBeShowed(activity)) {
                    listener?.onShowed()
                    showDidomiFragment(
                        activity,
                        openScreenLock,
                        from = from
                    )
                } else {
                    if(isConsentPaid(activity)) {
                        Didomi.getInstance().setUserDisagreeToAll()
                    }
                    listener?.onCompleted()
                }

                if (addListener) {
                    addEventListener(activity, listener)
                }
            }
        }

        /**
         * Every agree, disagree and save click is routed into hideNotice with a new
         * HideNoticeEvent, so all exits from the notice share one decision. If consent must still
         * be shown, the fragment is re-added with openScreenLock true and from "menu". If not, an
         * existing fragment is removed and onCompleted fires. When no fragment is present,
         * onCompleted is not called.
         */
        private fun addEventListener(activity: AppCompatActivity, listener: DidomiInterface? = null) {
            Didomi.getInstance().addEventListener(object : EventListener() {
                override fun hideNotice(event: HideNoticeEvent) {
                    if (shouldConsentBeShowed(activity)) {
                        // showDidomiFragment adds rather than replaces, so this tag check is what
                        // keeps a second copy from stacking on top.
                        if (activity.supportFragmentManager.findFragmentByTag("DidomiFragment") == null) {
                            showDidomiFragment(activity, true, from = "menu")
                        }
                    } else {
                        val didomiFragment = activity.supportFragmentManager.findFragmentByTag("DidomiFragment")
                        val fragmentManager: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
                        didomiFragment?.let {
                            fragmentManager.remove(it)
                            // Events can arrive after the activity has saved its state, and a
                            // plain commit would throw at that point.
                            fragmentManager.commitAllowingStateLoss()
                            listener?.onCompleted()
                        }
                    }
                }

                override fun noticeClickAgree(event: NoticeClickAgreeEvent) {
                    super.noticeClickAgree(event)
                    hideNotice(HideNoticeEvent())
                }

                override fun preferencesClickAgreeToAll(event: PreferencesClickAgreeToAllEvent) {
                    super.preferencesClickAgreeToAll(event)
                    hideNotice(HideNoticeEvent())
                }

                override fun preferencesClickDisagreeToAll(event: PreferencesClickDisagreeToAllEvent) {
                    super.preferencesClickDisagreeToAll(event)
                    hideNotice(HideNoticeEvent())
                }

                override fun preferencesClickSaveChoices(event: PreferencesClickSaveChoicesEvent) {
                    super.preferencesClickSaveChoices(event)
                    hideNotice(HideNoticeEvent())
                }
            })
        }

        /**
         * Adds the fragment over whatever fills ex_drawer_layout and does not check for an
         * existing copy itself. On phones inside MainContainerActivity the menu is closed and
         * locked; on tablets it is left alone.
         */
        fun showDidomiFragment(activity: AppCompatActivity, openScreenLock: Boolean = false, from: String) {
            val fragmentManager =
                activity.supportFragmentManager.beginTransaction()
            fragmentManager.add(
                R.id.ex_drawer_layout,
                DidomiFragment.newInstance(openScreenLock, from),
                "DidomiFragment"
            )
            fragmentManager.commitAllowingStateLoss()

            if (activity is MainContainerActivity && !activity.resources.getBoolean(R.bool.device_is_tablet)) {
                activity.menuFragment?.closeAndLock()
            }
        }

        /**
         * Called by updateAnalyticsConsent when vendor 758 consent changes or GfK is not
         * initialized.
         */
        interface AnalyticsListener {
            fun setGfkConsent()
        }
    }

    /**
     * onShowed fires just before the consent fragment is added. onCompleted fires when no screen
     * is needed, or when the event listener removes the fragment.
     */
    interface DidomiInterface {
        fun onCompleted()
        fun onShowed()
    }
}
