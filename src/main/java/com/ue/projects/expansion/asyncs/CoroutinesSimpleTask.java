package com.ue.projects.expansion.asyncs;

/**
 * One-shot background job for a single String input: the listener's doInBackground runs off the
 * main thread and its onFinish gets the result on the main thread. Runs on {@link CoroutinesTask}.
 */
public class CoroutinesSimpleTask<R> {

    public interface OnSuspendTaskListener<R> {
        R doInBackground(String input);

        void onFinish(R result);
    }

    private final OnSuspendTaskListener<R> mListener;

    public CoroutinesSimpleTask(OnSuspendTaskListener<R> listener) {
        mListener = listener;
    }

    public void executeTask(String input) {
        new CoroutinesTask<String, Void, R>("CoroutinesSimpleTask") {
            @Override
            protected R doInBackground(String... params) {
                return mListener.doInBackground(params.length > 0 ? params[0] : null);
            }

            @Override
            protected void onPostExecute(R result) {
                mListener.onFinish(result);
            }
        }.execute(input);
    }
}
