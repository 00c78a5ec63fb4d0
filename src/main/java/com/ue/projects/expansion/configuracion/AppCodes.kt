/*
 * String constants for separators, the dollar sign, a ",00" decimal suffix and an HTML line break.
 */
package com.ue.projects.expansion.configuracion

class AppCodes {
    companion object {
        const val SPACE = " "
        const val COMMA = ","
        const val DOT = "."
        const val POINT = "."
        const val EMPTY = ""
        const val USD = "$"
        const val COMMA_ZERO = ",00"
        const val BR = "<br/>" //new line
    }
}
