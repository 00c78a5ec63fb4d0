package com.ue.projects.framework.uemenu

import com.ue.projects.framework.uemenu.datatypes.MenuConfiguration
import com.ue.projects.framework.uemenu.datatypes.MenuItem
import com.ue.projects.framework.uemenu.datatypes.MySectionConf

/**
 * Holds the three menus of the app once parsed: the main ("nav") menu, the lateral (drawer) menu
 * and the navigation-bar menu, and finds entries in them.
 */
class UEMenuManager private constructor() {

    var menuNav: MenuConfiguration? = null
        private set
    var menuLateral: MenuConfiguration? = null
        private set
    var menuNavBar: MenuConfiguration? = null
        private set

    /** Whether the edition shows the bottom navigation bar. */
    var isNavigationBarEnabled: Boolean = false

    /** "My Section" limits: from the main menu, else from the lateral one. */
    val mySectionConf: MySectionConf?
        get() = menuNav?.mySectionConf ?: menuLateral?.mySectionConf

    /** The navigation-bar entry that opens the menu page (actionType "menu_navBar"). */
    val menuNavMenu: MenuItem?
        get() = menuNavBar?.items?.let { find(it) { item -> item.actionType == ACTION_MENU_NAV_BAR } }

    /** First entry with this id in the main, lateral or navbar menu (children included). */
    fun getMenuItemById(id: String?): MenuItem? {
        if (id == null) return null
        return findInMenus { it.id == id }
    }

    /** First entry whose url, urlJSON or urlWeb is `url`, in the main, lateral or navbar menu. */
    fun getMenuItemByUrl(url: String?): MenuItem? {
        if (url.isNullOrEmpty()) return null
        return findInMenus { it.url == url || it.urlJSON == url || it.urlWeb == url }
    }

    /** The parent entry of `item` (the tabs/sub-menu/group it belongs to), or null for a top entry. */
    fun getParent(item: MenuItem?): MenuItem? {
        if (item == null) return null
        return findInMenus { parent -> parent.children.any { it === item } }
    }

    private fun findInMenus(predicate: (MenuItem) -> Boolean): MenuItem? {
        for (menu in listOf(menuNav, menuLateral, menuNavBar)) {
            val found = menu?.items?.let { find(it, predicate) }
            if (found != null) return found
        }
        return null
    }

    private fun find(items: List<MenuItem>, predicate: (MenuItem) -> Boolean): MenuItem? {
        for (item in items) {
            if (predicate(item)) return item
            val child = find(item.children, predicate)
            if (child != null) return child
        }
        return null
    }

    companion object {
        const val ACTION_MENU_NAV_BAR = "menu_navBar"

        private val INSTANCE by lazy { UEMenuManager() }

        fun getInstance(): UEMenuManager = INSTANCE

        fun initMenuNav(configuration: MenuConfiguration?) {
            INSTANCE.menuNav = configuration
        }

        fun initMenuLateral(configuration: MenuConfiguration?) {
            INSTANCE.menuLateral = configuration
        }

        fun initMenuNavBar(configuration: MenuConfiguration?) {
            INSTANCE.menuNavBar = configuration
        }
    }
}
