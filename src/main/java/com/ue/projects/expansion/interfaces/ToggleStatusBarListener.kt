package com.ue.projects.expansion.interfaces

/**
 * One call carries both the status bar visibility and the landscape forcing.
 */
interface ToggleStatusBarListener {
    /**
     * Activa o desactiva la barra de estado
     */
    fun toggleStatusBar(hasToShowStatusBar: Boolean, forceLandscape: Boolean)
}
