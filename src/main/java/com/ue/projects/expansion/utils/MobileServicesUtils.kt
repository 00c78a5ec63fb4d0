/*
 * Connects the app to Firebase and to Play in-app updates: it starts Firebase, fetches the
 * messaging token and passes any non-empty token to FCMServer. checkAvailableUpdate in the
 * companion reads the store's update state and then offers a restart for an update that has
 * already downloaded, resumes an immediate flow, or starts a new flow through requestUpdate on the
 * shared instance. requestUpdate listens to the update manager so that a finished flexible
 * download shows the same restart snackbar, and the listener detaches itself once the install
 * ends.
 */
package com.ue.projects.expansion.utils

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.ue.projects.expansion.R
import com.ue.projects.expansion.interfaces.MessagingCallback
import com.ue.projects.expansion.notifications.FCMServer

class MobileServicesUtils {

    companion object {
        /**
         * Single shared object whose methods the companion calls; the class has no fields, so one
         * instance serves every caller.
         */
        @Volatile
        private var sharedInstance = MobileServicesUtils()

        val instance: MobileServicesUtils
            get() = sharedInstance

        /**
         * Passed with every update flow started here; the Activity gets the flow's result in
         * onActivityResult under this code.
         */
        const val UPDATE_REQUEST_CODE = 1245

        fun nativeUpdateEnabled(): Boolean {
            return true
        }

        fun init(context: Context) {
            FirebaseApp.initializeApp(context)
        }

        fun isHmsAvailable(context: Context?): Boolean {
            var result = false

            return result
        }

        /**
         * A null context does nothing. The callback runs only when the token task succeeds: an
         * empty token or a RuntimeExecutionException skips registration but still reaches the
         * callback, while a failed task returns early without it.
         */
        fun getMessagingToken(context: Context?, callback: MessagingCallback? = null) {
            if (context != null) {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->
                        if (task.isComplete) {
                            if (task.isSuccessful) {
                                val token: String?
                                try {
                                    token = task.result
                                    if (!TextUtils.isEmpty(token)) {
                                        FCMServer.fcmRegister(context, token)
                                    }
                                } catch (e: RuntimeExecutionException) {
                                    e.printStackTrace()
                                }
                            } else {
                                return@addOnCompleteListener
                            }

                            callback?.onComplete()
                        }
                    }
            }
        }

        /**
         * Only a success listener is attached, so a failed query is ignored, as is any
         * availability state not handled below. A downloaded update gets the restart prompt before
         * availability is checked.
         */
        fun checkAvailableUpdate(context: Context, immediate: Boolean) {
            val appUpdateManager = AppUpdateManagerFactory.create(context)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                when {
                    appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                        instance.popupSnackBarForCompleteUpdate(context, appUpdateManager)
                    }
                    // An immediate update that was started and left unfinished is resumed as
                    // IMMEDIATE whatever the immediate flag says.
                    appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                        if (context is Activity) {
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                context,
                                UPDATE_REQUEST_CODE
                            )
                        }
                    }
                    appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                        instance.requestUpdate(
                            context,
                            appUpdateManager,
                            appUpdateInfo,
                            if (immediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                        )
                    }
                }
            }
        }

    }

    /**
     * Works only when context is an Activity. The listener is registered before the flow starts so
     * early states are not missed, and it is removed again if no flow was started.
     */
    @Throws(IntentSender.SendIntentException::class)
    fun requestUpdate(context: Context, appUpdateManager: AppUpdateManager, appUpdateInfo: AppUpdateInfo, type: Int) {
        if (context is Activity) {
            val statusListener = object : InstallStateUpdatedListener {
                override fun onStateUpdate(state: InstallState) {
                    if (type == AppUpdateType.FLEXIBLE && state.installStatus() == InstallStatus.DOWNLOADED) {
                        // After the update is downloaded, show a notification
                        // and request user confirmation to restart the app.

                        popupSnackBarForCompleteUpdate(context, appUpdateManager)
                    }
                    // Every end state detaches the listener, so the snackbar shows at most once
                    // per request; for IMMEDIATE, DOWNLOADED only unregisters.
                    when (state.installStatus()) {
                        InstallStatus.DOWNLOADED, InstallStatus.INSTALLED,
                        InstallStatus.FAILED, InstallStatus.CANCELED ->
                            appUpdateManager.unregisterListener(this)
                    }
                }
            }
            appUpdateManager.registerListener(statusListener)

            if (!appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                type,
                context,
                UPDATE_REQUEST_CODE
            )) {
                appUpdateManager.unregisterListener(statusListener)
            }
        }
    }

    /**
     * The indefinite snackbar's restart action calls completeUpdate, which installs the downloaded
     * update and restarts the app.
     */
    private fun popupSnackBarForCompleteUpdate(context: Context?, appUpdateManager: AppUpdateManager) {
        if (context is Activity) {
            val view: View = context.findViewById(android.R.id.content)

            val snackBar = Snackbar.make(
                view,
                R.string.update_downloaded,
                Snackbar.LENGTH_INDEFINITE
            )
            snackBar.setAction(
                R.string.restart
            ) {
                appUpdateManager.completeUpdate()
            }
            snackBar.setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            snackBar.customEXStyle()
            snackBar.show()
        }
    }

}
