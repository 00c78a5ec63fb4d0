/*
 * Declares one no-argument callback, onComplete, for signalling that an operation finished.
 */
package com.ue.projects.expansion.interfaces

interface MessagingCallback {
    fun onComplete()
}
