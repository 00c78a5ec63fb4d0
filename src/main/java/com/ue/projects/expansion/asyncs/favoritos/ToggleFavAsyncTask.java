/*
 * Runs the listener's onBackground on the first URL argument off the main thread and hands its
 * string result to onFinish.
 */
package com.ue.projects.expansion.asyncs.favoritos;

import android.os.AsyncTask;

public class ToggleFavAsyncTask extends AsyncTask<String, Void, String> {

    public interface OnToggleFavAsyncTaskListener {
        String onBackground(String url);
        void onFinish(String result);
    }

    private OnToggleFavAsyncTaskListener mListener;

    public ToggleFavAsyncTask(OnToggleFavAsyncTaskListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected String doInBackground(String... url) {
        // Only url[0] is used; any further arguments are ignored.
        return mListener.onBackground(url[0]);
    }

    @Override
    protected void onPostExecute(String jsonData) {
        mListener.onFinish(jsonData);
    }
}
