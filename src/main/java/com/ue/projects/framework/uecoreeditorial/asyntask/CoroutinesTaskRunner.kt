package com.ue.projects.framework.uecoreeditorial.asyntask

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the work of the CoroutinesTask classes: the background block on Dispatchers.IO, then the
 * result on Dispatchers.Main. A failure in the block is logged and ends that job only (no result
 * is delivered); the other tasks keep running.
 */
internal object CoroutinesTaskRunner {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main +
        CoroutineExceptionHandler { _, e -> Log.e("CoroutinesTask", "Background work failed", e) })

    fun <R> launch(background: () -> R, onResult: (R) -> Unit): Job =
        scope.launch {
            val result = withContext(Dispatchers.IO) { background() }
            onResult(result)
        }
}
