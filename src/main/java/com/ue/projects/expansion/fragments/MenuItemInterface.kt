/*
 * Lets a caller ask for the currently selected menu item, or null.
 */
package com.ue.projects.expansion.fragments

import com.ue.projects.framework.uemenu.datatypes.MenuItem

interface MenuItemInterface {

    fun getMenuItemSelected(): MenuItem?
}
