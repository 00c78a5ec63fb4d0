/*
 * Turns a JSON news payload into a CMSItem on a background task and hands it to
 * OnParseCMSTask.onFinish. doInBackground loads the parsing rules and a timestamp from the
 * application, downloads the rules when they are empty, and passes both to the UECMSParser.
 * Whether the parser uses atomos and atomos ads depends on the master configuration and on
 * ignoreAtomos, which reads tipoAcceso from the same JSON and checks the signwall, login and
 * premium state. Any failure, and any web-type item, yields null.
 */
package com.ue.projects.expansion.asyncs.CMSTask

import android.content.Context
import android.text.TextUtils

import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecmsparser.parsers.noticias.UECMSParser
import com.ue.projects.framework.ueconnectivity.Connections
import com.ue.projects.framework.ueconnectivity.cache.CacheManager
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication
import com.ue.projects.framework.uecoreeditorial.asyntask.CoroutinesTask
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.ueregistro.UERegistroManager

import org.json.JSONException
import org.json.JSONObject

internal class ParseCMSTask(private val mListener: OnParseCMSTask,
                            private val mContext: Context,
                            private val json: String?,
                            private val url: String?) : CoroutinesTask<Void, Void, CMSItem>("ParseCMSAsync") {

    interface OnParseCMSTask {
        fun onFinish(cmsItem: CMSItem?)
    }

    companion object {
        const val DEFAULT_ACCESS_TYPE = "default"
    }

    override fun doInBackground(vararg params: Void?): CMSItem? {
        return try {
            when {
                // Null or empty input skips parsing and returns null to the listener.
                json.isNullOrEmpty() -> null
                TextUtils.isEmpty(json) -> null
                else -> {
                    var parserJson: String? = UECoreApplication.getInstance().getNoticeJsonRules(mContext, false)
                    val timesmark: String? = UECoreApplication.getInstance().getNoticeJsonRules(mContext, true)
                    try {
                        if (TextUtils.isEmpty(parserJson)) {
                            // The rules are downloaded only when the locally stored ones are
                            // empty, kept in the persistent cache and revalidated by modification
                            // time. A download failure is logged, and parsing continues with the
                            // empty rules.
                            parserJson = Connections.getJSONFromURLConnection(mContext,
                                    "https://cdn.example/expansion/reglas/parser_cronicas_android.json", CacheManager.CacheType.PERSISTENT, Connections.CachePolicy.MODIFICATION_TIME_CHECK, true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    // Atomos and atomos ads are each enabled only when their master flag is on and
                    // the payload does not need a signwall. For example, a signwall page opened by
                    // a logged-out, non-premium user with the signwall enabled is parsed without
                    // both.
                    val cmsItem: CMSItem? = UECMSParser.getInstance(UECMSParser.TypeService.JSON, UEMaster.isUseAtomos(mContext) && !ignoreAtomos(json), UEMaster.isUseAtomosAds(mContext) && !ignoreAtomos(json)).parseItem(json, true, false, false, parserJson, timesmark)
                    // Web-type items are discarded as null. If the parser returns null, the
                    // non-null assertion throws and the outer catch also yields null.
                    if (!cmsItem!!.isTipoWeb) cmsItem else null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(cmsItem: CMSItem?) {
        // A cancelled task never reaches the listener, so callers get no onFinish in that case.
        if (isCancelled) return
        mListener.onFinish(cmsItem)
    }


    private fun hasToShowSignWall(enable: Boolean, isLogged: Boolean, isPrueba: Boolean, tipoAcceso: String?, isPremium: Boolean): Boolean {
        return "signwall".equals(tipoAcceso, ignoreCase = true) && enable && !isLogged && !isPrueba && isPremium
    }

    private fun ignoreAtomos(jsonData: String?): Boolean {
        return try {
            // Malformed JSON is logged and treated as not needing a signwall, so atomos is then
            // governed by the master flags alone.
            val jsonObj = JSONObject(jsonData)
            val tipoAcceso: String = jsonObj.optString("tipoAcceso")
            hasToShowSignWall(tipoAcceso)
        } catch (e: JSONException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Mostraremos el signwall cuando accedemos a pñaginas de type signwall, si el signwall esta disponible para el flavor, si el usuario no es registrado
     * y si no es premium
     * @param tipoAcceso: tipo de acceso a la pagina
     * @return boolean: mostrar o no el signwall
     */
    private fun hasToShowSignWall(tipoAcceso: String?): Boolean {
        // Because && short-circuits, the login check runs only when the page type matches, and
        // isPremium runs only for logged-out users.
        return isSignWallType(tipoAcceso) && !UERegistroManager.getInstance().isUsuarioLogado(mContext) && !isPremium()
    }

    /**
     * Revisar si el tipo de acceso es de tipo Signwall y el signwall esta habilitado
     * @param tipoAcceso: tipo de acceso a la pagina
     * @return boolean
     */
    protected fun isSignWallType(tipoAcceso: String?): Boolean {
        // The match is case-sensitive, unlike the five-argument overload, so a value such as
        // SignWall is not a signwall type here.
        return TextUtils.equals(tipoAcceso, "signwall") && UEMaster.isSignwallEnabled(mContext)
    }

    private fun isPremium(): Boolean {
        // Either an in-app subscription from PurchaseManager or a premium web account counts as
        // premium.
        return PurchaseManager.get(mContext).isSubscribed || UERegistroManager.getInstance().isPremiumWeb(mContext)
    }


}
