/*
 * Loads one favourite item by id from the local news database in the background, using parsing
 * rules taken from the application, and delivers it to the listener on completion.
 */
package com.ue.projects.expansion.asyncs.favoritos;

import android.content.Context;
import android.os.AsyncTask;

import com.ue.projects.expansion.application.ExpansionApplication;
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.utils.Utils;

public class FavoritosClickAsyncTask extends AsyncTask<Context, Void, CMSItem> {

    public interface OnFavoritosClick {
        void onFavoritosClickPostExecute(CMSItem item);
    }

    private OnFavoritosClick mListener;
    private String mFavItemId;

    public FavoritosClickAsyncTask(OnFavoritosClick mListener, String favItemId) {
        this.mListener = mListener;
        this.mFavItemId = favItemId;
    }

    @Override
    protected CMSItem doInBackground(Context... contexts) {
        Context context = contexts[0];
        // The rules are fetched twice, with the flag false and then true; the second value is
        // passed unchanged to getFavItem.
        String noticeJsonRules = ExpansionApplication.getInstance().getNoticeJsonRules(context, false);
        String noticeJsonRulesUseFlag = ExpansionApplication.getInstance().getNoticeJsonRules(context, true);
        // Missing unflagged rules fall back to parser_android.json read through
        // Utils.getResourceFromTestAssets; the flagged value gets no fallback.
        if(noticeJsonRules==null){
            noticeJsonRules = Utils.getResourceFromTestAssets(getClass(), "parser_android.json");
        }
        DatabaseNoticias dataSource = new DatabaseNoticias(context);
        dataSource.open();
        CMSItem item;
        try {
            item = dataSource.getFavItem(mFavItemId, noticeJsonRules, noticeJsonRulesUseFlag);
        } finally {
            dataSource.close();
        }
        return item;
    }

    @Override
    protected void onPostExecute(CMSItem cmsItem) {
        mListener.onFavoritosClickPostExecute(cmsItem);
    }

}
