/*
 * Runs a job once, after timeout ms, on a Timer thread; each refresh cancels the pending job and
 * creates a new Timer.
 */
package com.ue.projects.expansion.utils.multiclick

import java.util.Timer
import java.util.TimerTask

class TimerWatchDog(private val timeout: Long) {
    private var timer: Timer? = null

    fun refresh(job: () -> Unit) {
        timer?.cancel()
        timer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    job()
                }
            }, timeout)
        }
    }

    fun cancel() = timer?.cancel()
}
