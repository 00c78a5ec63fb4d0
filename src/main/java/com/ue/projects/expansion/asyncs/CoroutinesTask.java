package com.ue.projects.expansion.asyncs;

import com.ue.projects.framework.uecoreeditorial.asyntask.CoroutinesTaskBase;

/**
 * The app's AsyncTask-like task, same API as the framework's
 * {@link com.ue.projects.framework.uecoreeditorial.asyntask.CoroutinesTask} and the same single
 * implementation ({@link CoroutinesTaskBase}). It declares its own {@code Status} because Kotlin
 * callers write {@code CoroutinesTask.Status.FINISHED} with this class's name, and Kotlin does not
 * find a nested class inherited from a superclass.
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
