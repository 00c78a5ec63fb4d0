/*
 * Reads the whole favourites list from DatabaseNoticias on a background task and passes it,
 * possibly null, to FavoritesTaskListener.onPostExecute.
 */
package com.ue.projects.expansion.asyncs.favoritos

import android.content.Context

import com.ue.projects.expansion.asyncs.CoroutinesTask
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias
import com.ue.projects.framework.uecmsparser.datatypes.CMSList

/**
 * clase encargada de obtener la lista de Favoritos a través de un [CoroutinesTask]
 *
 */
internal class FavoritesTask(private val mListener: FavoritesTaskListener) : CoroutinesTask<Context, Void, CMSList>("TaskGetCmsListFav") {

    interface FavoritesTaskListener {

        fun onPostExecute(cmsList: CMSList?)
    }

    companion object {
        private const val TAG = "TaskGetCmsListFav"
    }

    override fun doInBackground(vararg params: Context?): CMSList? {

        // A missing Context returns null without opening the database.
        val context: Context = params[0] ?: return null
        val fav = DatabaseNoticias(context)
        fav.open()

        return try {
            // The list is read through the static getFavList using the opened instance. The
            // finally block closes that instance whether or not the read throws.
            DatabaseNoticias.getFavList(fav)
        } finally {
            fav.close()
        }
    }

    override fun onPostExecute(cmsList: CMSList?) {
        mListener.onPostExecute(cmsList)
    }
}
