/*
 * Builds the app menu from a JSON string on a background task, optionally running a
 * version-control check and refreshing the push messaging token first. The access rule from the
 * check is kept in mRule and read on completion. onPostExecute reports that rule through
 * onVersionControlMatch, then applies the menu's conf to Configuration and delivers the menu
 * unless the rule blocks the app. Failures in the version check are logged and never stop the menu
 * parse. A parse failure yields null and no menu callback.
 */
package com.ue.projects.expansion.asyncs.menu

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging
import com.ue.projects.expansion.asyncs.CoroutinesTask
import com.ue.projects.expansion.configuracion.Configuration
import com.ue.projects.expansion.notifications.FCMServer
import com.ue.projects.expansion.notifications.PrivateServer
import com.ue.projects.expansion.utils.MobileServicesUtils
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.uemenu.datatypes.MenuConfiguration
import com.ue.projects.framework.uemenu.parser.MenuParser
import com.ue.projects.framework.ueversioncontrol.UEVersionControlManager
import com.ue.projects.framework.ueversioncontrol.datatypes.UEAccessRule

/**
 * La clase que gestiona la lectura de datos de parseo de menús de manera asíncrona.
 */
class ParserMenuTask(
    private val mJsonMenu: String,
    private val mWhiteList: ArrayList<String>,
    private val mNoSelectableList: ArrayList<String>,
    private val mPremium: Boolean,
    private val mCheckVersionControl: Boolean,
    private val mListener: OnGetMenuTaskListener?
) :
    CoroutinesTask<Context?, Void?, MenuConfiguration?>("ParseMenuTask") {
    /**
     * Regla leída del control de versiones
     */
    private var mRule: UEAccessRule? = null

    override fun onPreExecute() {

        mListener?.onMenuTaskPreExecute()
    }

    override fun doInBackground(vararg params: Context?): MenuConfiguration? {
        try {
            val context: Context? = params[0]
            // Control de versión
            if (mCheckVersionControl) {
                // This runs before parsing so that mRule is set by the time onPostExecute reads
                // it. Any exception here is swallowed, and the menu is still parsed.
                checkControlVersion(Utils.getAppVersionCode(context), context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var options: MenuConfiguration?
        return try {
            // The white list and the no-selectable list are passed to MenuParser as given. A null
            // result is returned as null.
            options = MenuParser.getMenuFromJSON(
                mJsonMenu,
                mWhiteList,
                mNoSelectableList
            )
            options?.let {
                // For premium users the configuration goes through getMenuItemsForPremium, which
                // returns it unchanged.
                return if (mPremium) getMenuItemsForPremium(options) else options
            }
            options

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(result: MenuConfiguration?) {
        mListener?.let { listener ->
            mRule?.let {
                // The version rule is reported before the menu result and independently of it,
                // even when parsing failed.
                listener.onVersionControlMatch(it)
            }
            result?.let {
                // The menu is applied and delivered only if Configuration exists and the rule is
                // not blocked. A null rule counts as not blocked.
                if (Configuration.getInstance() != null && mRule?.isBloqued != true)  {
                    Configuration.getInstance().setParams(result.conf)
                    listener.onMenuTaskPostExecute(it)
                }
            }
        }
    }

    /**
     * Comprobamos el control de versiones de la aplicacion y obtenemos el token de mensajería
     *
     * @param versionCode: Código de la versión actual
     * @param context
     */
    private fun checkControlVersion(versionCode: Int, context: Context?) {
        try {
            val hasGMS: Boolean = Utils.isGmsAvailable(context)
            val hasHMS: Boolean = Utils.isHmsAvailable(context)
            val jsonControlVersion: String
            // HMS si no hay GMS
            if (!hasGMS && hasHMS) {
                jsonControlVersion = "https://cdn.example/control-versiones/huawei/com.iphonedroid.expansion/version.json"
            } else {
                jsonControlVersion = "https://cdn.example/control-versiones/android/com.iphonedroid.expansion/version.json"
            }
            // The check sends the app version code, the SDK level and the device manufacturer. Its
            // nullable result is stored for onPostExecute.
            this.mRule = UEVersionControlManager.getInstance()
                .performSyncCheck(versionCode, Build.VERSION.SDK_INT, Build.MANUFACTURER, jsonControlVersion, false)

            // Token handling runs only after a check that did not throw, because an exception
            // jumps to the catch below.
            getMessageToken(context, hasGMS, hasHMS)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getMessageToken(context: Context?, hasGMS: Boolean, hasHMS: Boolean) {
        // When neither service is available, no token work is done.
        if (hasGMS || hasHMS) {
            val token: String? = PrivateServer.getRegistrationId(context)
            // A stored registration id is sent as both arguments of fcmUpdate, and no new token is
            // requested.
            if (!TextUtils.isEmpty(token)) {
                FCMServer.fcmUpdate(
                    context,
                    token,
                    token
                )
            } else if (hasGMS) {
                try {
                    MobileServicesUtils.getMessagingToken(context)
                } catch (e: IllegalThreadStateException) {
                    Log.d("ParserMenuTask", e.toString())
                    val refreshToken: String? = FirebaseMessaging.getInstance().getToken().getResult()
                    if (!TextUtils.isEmpty(refreshToken)) {
                        FCMServer.fcmRegister(context, refreshToken)
                    }
                }
            } else {
                // HMS-only devices go through the same MobileServicesUtils call, without the
                // fallback.
                MobileServicesUtils.getMessagingToken(context)
            }
        }
    }
    /**
     * Check si el la tarea se ha completado con centinelas
     * @return boolean: true en caso de started y running
     */
    val isRunning: Boolean
        get() {
            val status: CoroutinesTask.Status = status
            // Returns true for every status except FINISHED.
            return status != CoroutinesTask.Status.FINISHED
        }

    private fun getMenuItemsForPremium(options: MenuConfiguration?): MenuConfiguration? {
        return options
    }

    /**
     * Interface que describe el objeto listener
     *
     */
    interface OnGetMenuTaskListener {
        fun onMenuTaskPreExecute()
        /**
         * Called only with a non-null menu, and only when Configuration exists and the rule is not
         * blocked.
         */
        fun onMenuTaskPostExecute(result: MenuConfiguration?)
        /**
         * Listener de versionCode y URL
         *
         * @param rule: Objeto que el usuario debe procesar tras realizar las vaildaciones pertinentes.
         */
        fun onVersionControlMatch(rule: UEAccessRule?)
    }

    companion object {
        private const val TAG = "ParseMenuTask"
    }

}
