/*
 * Runs a background job on a new single-thread executor and posts its result back to the main
 * thread through a Handler, using one shared instance created lazily through a holder.
 * executeAsync first calls cancel, which drops any onComplete posts still queued on the handler,
 * then shuts the executor down after submitting, so the job runs once and the thread ends.
 */
package com.ue.projects.expansion.asyncs

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskRunner {

    private object HOLDER {
        val INSTANCE = TaskRunner()
    }

    private var executor: Executor? = null
    private var handler: Handler = Handler(Looper.getMainLooper())

    interface Callback<R> {
        fun doBg(): R
        fun onComplete(result: R)
    }

    companion object {
        val instance: TaskRunner by lazy { HOLDER.INSTANCE }

        @JvmStatic
        fun get() = instance
    }

    fun <R> executeAsync(callback: Callback<R>) {
        cancel()
        executor = Executors.newSingleThreadExecutor()
        handler = Handler(Looper.getMainLooper())
        val taskRunnerCallback = object: LongRunningTask.Callback<R> {
            override fun doBg(): R {
                return callback.doBg()
            }
        }
        // doBg runs on the executor thread, while onComplete always runs on the main looper.
        executor!!.execute {
            val result = LongRunningTask(taskRunnerCallback).call()
            handler.post {
                callback.onComplete(result)
            }
        }
        (executor as? ExecutorService)?.shutdown()
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

 }
