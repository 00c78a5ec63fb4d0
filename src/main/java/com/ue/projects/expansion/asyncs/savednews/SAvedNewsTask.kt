package com.ue.projects.expansion.asyncs.savednews

import android.content.Context
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias
import com.ue.projects.framework.uecmsparser.datatypes.CMSList
import com.ue.projects.framework.uecoreeditorial.asyntask.CoroutinesTask

/**
 * AsyncTask which request to the Database all the Saved News
 * @property mListener onPostExecute callback
 */
class SAvedNewsTask(private val mListener: SavedTaskListener) : CoroutinesTask<Context, Void, CMSList>(TAG) {

    /**
     * Interface to deliver the saved news list
     */
    interface SavedTaskListener {
        fun onPostExecute(cmsList: CMSList?)
    }

    /**
     * Method of AsyncTask that execute a background task and returns a CMSList.
     * @param params Context of the App.
     * @return CMSList with the News Requested
     */
    override fun doInBackground(vararg params: Context?): CMSList? {

        // A missing Context returns null before the database is opened, and the listener then
        // receives that null.
        val context = params[0] ?: return null

        val db = DatabaseNoticias(context)
        db.open()
        // The finally block closes the database even if getFavList throws, so the connection is
        // not left open.
        try {
            return DatabaseNoticias.getFavList(db)
        } finally {
            db.close()
        }

    }

    /**
     * Method of AsyncTask that executes when the background task finish
     * @param result Task's result.
     */
    override fun onPostExecute(result: CMSList?) {
        // The result is passed to the listener as it is, null included.
        mListener.onPostExecute(result)
    }

    companion object {
        // Name passed to the task
        private const val TAG = "TaskGetCmsListFav"
    }


}
