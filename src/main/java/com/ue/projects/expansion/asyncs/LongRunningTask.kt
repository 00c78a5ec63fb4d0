/*
 * Wraps a Callback as a Callable, so call() simply returns whatever doBg() produces.
 */
package com.ue.projects.expansion.asyncs

import java.util.concurrent.Callable

class LongRunningTask<CLASS>(private val callback: Callback<CLASS>): Callable<CLASS> {

    override fun call(): CLASS = callback.doBg()

    interface Callback<CLASS> {
        fun doBg(): CLASS
    }

}
