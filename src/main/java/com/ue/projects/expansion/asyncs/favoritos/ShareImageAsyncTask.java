/*
 * Saves a bitmap to the cache as expansion_share_image in the background and passes the resulting
 * Uri to the listener, calling preExecute on the main thread first.
 */
package com.ue.projects.expansion.asyncs.favoritos;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.ue.projects.expansion.utils.Utils;

public class ShareImageAsyncTask extends AsyncTask<Context, Void, Uri> {

    public interface OnShareImageAsyncTask {
        void preExecute();
        void postExecute(Uri uri);
    }

    private Bitmap mBitmap;
    private OnShareImageAsyncTask mListener;

    public ShareImageAsyncTask(OnShareImageAsyncTask mListener, Bitmap bitmap) {
        this.mListener = mListener;
        this.mBitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        mListener.preExecute();
    }

    @Override
    protected Uri doInBackground(Context... contexts) {
        return Utils.saveImagenToCache(contexts[0], "expansion_share_image", mBitmap);
    }

    @Override
    protected void onPostExecute(Uri imageURI) {
        // A null Uri or a cancelled task skips postExecute, so whatever preExecute started gets no
        // matching callback here.
        if(imageURI != null && !isCancelled()){
            mListener.postExecute(imageURI);
        }
    }

}
