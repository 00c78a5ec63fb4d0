/*
 * Wraps the Compass tracking SDK in static helpers: initialize must run first with the account id,
 * and afterwards trackNewPage and stopTracking use the SDK singleton only when UEMaster reports
 * Compass as enabled, logging and swallowing any exception.
 */
package com.ue.projects.expansion.analitica

import android.content.Context
import android.util.Log
import com.marfeel.compass.tracker.CompassTracking
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster

class CompassTracker {

    companion object {
        private val TAG = "CompassTracker"
        private val COMPASS_ACCOUNT_ID: String = "YOUR_COMPASS_ACCOUNT_ID"

        fun initialize(context: Context) {
            CompassTracking.initialize(context, COMPASS_ACCOUNT_ID)
        }

        fun trackNewPage(context: Context?, url: String?) {
            try {
                // Null or empty URLs never reach the SDK.
                if (UEMaster.isCompassEnabled(context) && !url.isNullOrEmpty()) {
                    CompassTracking.getInstance().trackNewPage(url)
                    Log.d(TAG, "TrackNewPage - url: $url")
                }

            } catch (ex: Exception) {
                Log.d(TAG, "TrackNewPage - exception: ${ex.stackTrace}")
            }
        }

        fun stopTracking(context: Context?) {
            try {
                // A null context returns without stopping anything.
                if (context != null && UEMaster.isCompassEnabled(context)) {
                    CompassTracking.getInstance().stopTracking()
                    Log.d(TAG, "stopTracking")
                }

            } catch (ex: Exception) {
                Log.d(TAG, "stopTracking - exception: ${ex.message}")
            }

        }
    }
}
