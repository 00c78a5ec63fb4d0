package com.ue.projects.framework.ueanalitica.gfk

import android.content.Context

/** Audience-measurement manager: keeps its state locally, sends nothing. */
class UEGfkManager private constructor() {

    /** True once the app has started measuring (consent given). */
    var isInitialized: Boolean = false
        private set

    fun init(context: Context?) {
        isInitialized = true
    }

    /** Ends the measurement of the video being played, if any. */
    fun tryToStopCurrentVideo(context: Context?) {
        // No measurement session is kept locally, so there is nothing to close.
    }

    companion object {
        private val INSTANCE by lazy { UEGfkManager() }

        fun getInstance(): UEGfkManager = INSTANCE
    }
}
