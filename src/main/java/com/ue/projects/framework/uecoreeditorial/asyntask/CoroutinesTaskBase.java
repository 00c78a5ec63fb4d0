package com.ue.projects.framework.uecoreeditorial.asyntask;

import kotlin.Unit;
import kotlinx.coroutines.Job;

/**
 * The work of the CoroutinesTask classes (framework and app): an AsyncTask-like task on kotlinx
 * coroutines. {@link #onPreExecute()} runs at once on the calling (main) thread,
 * {@link #doInBackground} on the IO dispatcher and {@link #onPostExecute} back on the main thread,
 * unless the task was cancelled first. A task runs once; its status goes PENDING, RUNNING,
 * FINISHED. {@code executeOnExecutor} takes plain params (no Executor): every
 * task already runs on the shared IO dispatcher.
 * <p>
 * Each CoroutinesTask adds its own nested {@code Status} enum and {@code getStatus()}: Kotlin does not
 * find a nested class through a subclass name, so {@code CoroutinesTask.Status} must be declared in
 * each of the two classes callers name.
 * <p>
 * Written in Java so that Kotlin subclasses may declare their params and result nullable or not
 * ({@code vararg params: Context?} and {@code vararg params: String} both override).
 */
public abstract class CoroutinesTaskBase<Params, Progress, Result> {

    private enum Status { PENDING, RUNNING, FINISHED }

    private final String mTag;
    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled = false;
    private Job mJob;

    public CoroutinesTaskBase(String tag) {
        mTag = tag;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task " + mTag + ": it is "
                    + (mStatus == Status.RUNNING ? "already running" : "finished (a task can be executed only once)"));
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        mJob = CoroutinesTaskRunner.INSTANCE.launch(() -> doInBackground(params), result -> {
            if (!mCancelled) {
                onPostExecute(result);
            }
            mStatus = Status.FINISHED;
            return Unit.INSTANCE;
        });
        mJob.invokeOnCompletion(cause -> {
            mStatus = Status.FINISHED;
            return Unit.INSTANCE;
        });
    }

    @SafeVarargs
    public final void executeOnExecutor(Params... params) {
        execute(params);
    }

    /**
     * Stops the delivery of the result: onPostExecute is not called after this. The background
     * work itself is not interrupted. Returns false if the task had already finished or was
     * already cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (mCancelled || mStatus == Status.FINISHED) {
            return false;
        }
        mCancelled = true;
        if (mJob != null) {
            mJob.cancel(null);
        } else {
            mStatus = Status.FINISHED;
        }
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    /** 0 pending, 1 running, 2 finished: the ordinal of the subclasses' Status enums. */
    protected final int getStatusOrdinal() {
        return mStatus.ordinal();
    }

    public final String getTag() {
        return mTag;
    }
}
