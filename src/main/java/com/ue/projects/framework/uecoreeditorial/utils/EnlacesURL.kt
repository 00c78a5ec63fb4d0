package com.ue.projects.framework.uecoreeditorial.utils

import android.content.Context
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.uecoreeditorial.parser.urlToTab.UrlElement

/**
 * Maps web links to native section tabs with the master's "urlToTab" rules: the first rule whose
 * URL fragment the link contains gives the tab.
 */
class EnlacesURL private constructor() {

    fun getNativeFromUrl(context: Context?, url: String?): UrlElement? {
        if (url.isNullOrEmpty()) return null
        val rules = UEMaster.getMaster(context).getmConfig()?.urlToTab ?: return null
        for ((fragment, element) in rules) {
            if (url.contains(fragment)) return element
        }
        return null
    }

    companion object {
        private val sInstance: EnlacesURL by lazy { EnlacesURL() }

        fun getInstance(): EnlacesURL = sInstance
    }
}
