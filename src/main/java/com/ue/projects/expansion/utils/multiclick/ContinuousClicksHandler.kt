/*
 * Fires the callback after clicksCount clicks, each within maxInterval ms of the last;
 * TimerWatchDog resets the count after a longer gap.
 */
package com.ue.projects.expansion.utils.multiclick

class ContinuousClicksHandler(private val clicksCount: Int, maxInterval: Long) {
    private val timerWatchDog = TimerWatchDog(maxInterval)
    private var currentClicks = 0
    private var callback: ContinuousClicksCallback? = null

    interface ContinuousClicksCallback {
        fun onContinuousClicksSuccessful()
    }

    @Synchronized
    fun click(): Int {
        // With clicksCount 3, clicks return 1 and 2 and arm the timer; the third returns 0 and
        // fires the callback.
        if (++currentClicks == clicksCount) {
            timerWatchDog.cancel()
            currentClicks = 0
            // Launch the action successful
            callback?.onContinuousClicksSuccessful()
        } else {
            timerWatchDog.refresh {
                synchronized(this) { currentClicks = 0 }
            }
        }

        return currentClicks
    }

    fun registerCallback(callback: ContinuousClicksCallback) {
        this.callback = callback
    }

}
