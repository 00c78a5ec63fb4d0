/*
 * Holds app-wide constants in one object: format and separator strings, a currency sign, a file
 * extension, two request codes and the two string keys that go with them.
 */
package com.ue.projects.expansion.utils

object Constants {
    const val DATE_FORMAT_LAST_NEWS = "EEEE, d MMMM yyyy - hh:mm"
    const val MAILTO = "mailto"
    const val DOT = "."
    const val COMMA = ","
    const val COMMA_ZERO = ",00"
    const val USD = "$"
    const val EMPTY = ""
    const val JSON = ".json"

    const val REQUEST_CODE_FAVORITOS = 10
    const val REQUEST_CODE_VALORES = 11
    const val REQUEST_FAVORITOS = "RequestCodFav"
    const val REQUEST_VALORES = "RequestCodVal"

}
