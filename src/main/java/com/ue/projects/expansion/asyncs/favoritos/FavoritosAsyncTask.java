/*
 * Loads the favourites list from the local news database off the main thread and hands it to the
 * listener on completion.
 */
package com.ue.projects.expansion.asyncs.favoritos;

import android.content.Context;
import android.os.AsyncTask;

import com.ue.projects.expansion.database.favoritos.DatabaseNoticias;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;

public class FavoritosAsyncTask extends AsyncTask<Context, Void, CMSList> {

    public interface FavoritosAsyncTaskListener {
        void onPostExecute(CMSList cmsList);
    }

    private FavoritosAsyncTaskListener mListener;

    public FavoritosAsyncTask(FavoritosAsyncTaskListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected CMSList doInBackground(Context... contexts) {
        // Only the first context is used; a null one makes the task return a null list to the
        // listener without opening the database.
        Context context = contexts[0];
        if (context != null) {
            DatabaseNoticias dataSource = new DatabaseNoticias(context);
            dataSource.open();
            try {
                return dataSource.getFavList(dataSource);
            } finally {
                dataSource.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(CMSList cmsList) {
        mListener.onPostExecute(cmsList);
    }
}
