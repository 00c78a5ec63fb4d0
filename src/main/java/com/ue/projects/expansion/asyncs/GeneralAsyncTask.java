/*
 * Generic AsyncTask that hands its string arguments to the listener's doInBackground on the worker
 * thread and passes the result to onFinish once it completes, skipping onFinish when the listener
 * is null.
 */
package com.ue.projects.expansion.asyncs;

import android.os.AsyncTask;

public class GeneralAsyncTask<CLASE> extends AsyncTask<String, Void, CLASE> {

    public interface OnParseTaskListener<CLASE> {
        CLASE doInBackground(String... strings);

        void onFinish(CLASE clase);
    }

    private OnParseTaskListener<CLASE> mListener;

    public GeneralAsyncTask(OnParseTaskListener<CLASE> mListener) {
        this.mListener = mListener;
    }

    @Override
    protected CLASE doInBackground(String... url) {
        return mListener.doInBackground(url);
    }

    @Override
    protected void onPostExecute(CLASE clase) {
        super.onPostExecute(clase);
        if (mListener != null) {
            mListener.onFinish(clase);
        }
    }
}
