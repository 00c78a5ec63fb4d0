package com.ue.projects.framework.uecoreeditorial.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster

class UEUtils {

    companion object {

        /** Applies the master's domain replacements to [url] (e.g. preproduction hosts). */
        fun replaceUrlReplacements(context: Context?, url: String?): String? {
            // getMaster reads the cached master when none is current yet, so its replacements apply.
            UEMaster.getMaster(context)
            return UEMaster.fixURLWithReplacementDomains(url)
        }

        /**
         * Opens the mail app with a message to [to] (copy to [cc], comma separated) whose body
         * carries the device, app and subscription facts support needs.
         */
        fun mailTo(context: Context, to: String, cc: String?, subject: String,
                   appSubscription: String?, webSubscription: String?) {
            val versionName = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                ""
            }
            val body = buildString {
                append("\n\n\n----------\n")
                append("App: ").append(context.packageName).append(' ').append(versionName).append('\n')
                append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n")
                append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
                if (!appSubscription.isNullOrEmpty()) append("App subscription: ").append(appSubscription).append('\n')
                if (!webSubscription.isNullOrEmpty()) append("Web subscription: ").append(webSubscription).append('\n')
            }
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            if (!cc.isNullOrEmpty()) {
                intent.putExtra(Intent.EXTRA_CC, cc.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray())
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // no mail app
            }
        }
    }
}
