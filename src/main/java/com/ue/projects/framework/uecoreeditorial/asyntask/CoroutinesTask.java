package com.ue.projects.framework.uecoreeditorial.asyntask;

/**
 * AsyncTask-like task: onPreExecute on the calling (main) thread, doInBackground on a background
 * dispatcher, onPostExecute on the main thread unless cancelled. The work is done by
 * {@link CoroutinesTaskBase}.
 */
public abstract class CoroutinesTask<Params, Progress, Result> extends CoroutinesTaskBase<Params, Progress, Result> {

    public enum Status { PENDING, RUNNING, FINISHED }

    public CoroutinesTask(String tag) {
        super(tag);
    }

    public final Status getStatus() {
        return Status.values()[getStatusOrdinal()];
    }
}
