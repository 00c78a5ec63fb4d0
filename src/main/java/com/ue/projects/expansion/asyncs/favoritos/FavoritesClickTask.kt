/*
 * Loads one saved favourite news item by id from the local DatabaseNoticias store on a background
 * task and reports it through OnFavoritesClick. The item is rebuilt with the application's notice
 * parsing rules and timestamp, or with the bundled parser_android.json asset when no rules are
 * stored. The database is opened before a single lookup and closed after it.
 */
package com.ue.projects.expansion.asyncs.favoritos

import android.content.Context
import android.text.TextUtils

import com.ue.projects.expansion.asyncs.CoroutinesTask
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecmsparser.utils.Utils
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication

/**
 * Clase encargado en realizar el clic por una noticia favorita a través de un [CoroutinesTask]
 * @param mFavItemId: Parámetro del identificador del elemento de favoritos
 */
internal class FavoritesClickTask(private val mListener: OnFavoritesClick, private val mFavItemId: String) : CoroutinesTask<Context, Void, CMSItem>("TaskGetFavoriteTask") {


    companion object {

        private const val TAG = "TaskGetFavoriteTask"
        private const val TEST_FILE_NAME = "parser_android.json"
    }

    interface OnFavoritesClick {

        fun onPostExecute(item: CMSItem?)
    }

    override fun doInBackground(vararg params: Context?): CMSItem? {

        // Without a Context in the first parameter the task returns null, so the listener still
        // receives a callback, with a null item.
        val context: Context = params[0] ?: return null

        var parserJson: String? = UECoreApplication.getInstance().getNoticeJsonRules(context, false)
        val timesmark: String? = UECoreApplication.getInstance().getNoticeJsonRules(context, true)


        // Sin reglas disponibles se usa el parser incluido en assets
        if (TextUtils.isEmpty(parserJson)) {
            parserJson = Utils.getResourceFromTestAssets(javaClass, TEST_FILE_NAME)
        }

        val db: DatabaseNoticias = DatabaseNoticias(context)
        db.open()
        val result: CMSItem? = try {
            // The finally block closes the database even when the lookup throws. The exception
            // itself is not caught here and propagates out of doInBackground.
            db.getFavItem(mFavItemId, parserJson, timesmark)
        } finally {
            db.close()
        }

        return result
    }

    override fun onPostExecute(result: CMSItem?) {
        mListener.onPostExecute(result)
    }
}
