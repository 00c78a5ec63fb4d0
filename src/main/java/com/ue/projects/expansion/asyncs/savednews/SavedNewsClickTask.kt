package com.ue.projects.expansion.asyncs.savednews

import android.content.Context
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication
import com.ue.projects.framework.uecoreeditorial.asyntask.CoroutinesTask

/**
 * AsyncTask which request to the Database one specific Saved News
 * @property mFavItemId Item to be obtained from DB
 * @property mListener onPostExecuteCallback
 */
class SavedNewsClickTask(
        private val mListener: OnFavoritesClick,
        private val mFavItemId: String
) : CoroutinesTask<Context, Void, CMSItem>(TAG) {

    /**
     * Interface to deliver the saved news item
     */
    interface OnFavoritesClick {
        /**
         * Returns the CMSItem obtained from the DB
         */
        fun onClickPostExecute(item: CMSItem?)
    }

    /**
     * Method of AsyncTask that execute a background task and returns a CMSItem.
     * @param params Context of the App.
     * @return CMSItem Requested to be obtained from DB
     */
    override fun doInBackground(vararg params: Context?): CMSItem? {

        val context = params[0]

        val db = DatabaseNoticias(context)
        // Two rule sets are loaded, one with false and one with true, and both are passed to
        // getFavItem.
        val jsonRules = UECoreApplication.getInstance().getNoticeJsonRules(context, false)
        val jsonRulesExtended = UECoreApplication.getInstance().getNoticeJsonRules(context, true)
        // The database is opened only after the rules are loaded, so it is open just for the
        // single lookup.
        db.open()
        val noticeExistent = db.getFavItem(mFavItemId, jsonRules, jsonRulesExtended)
        db.close()

        // A null from getFavItem falls through to the final return, so the listener receives null.
        if (noticeExistent != null) {
            return noticeExistent
        }

        return null

    }

    /**
     * Method of AsyncTask that executes when the background task finish
     * @param result Task's result.
     */
    override fun onPostExecute(result: CMSItem?) {
        // Called with the result of doInBackground, null included.
        mListener.onClickPostExecute(result)

    }

    companion object {
        // Name passed to the task
        private const val TAG = "TaskGetFavoriteTask"
    }

}
