/*
 * Holds request codes, their matching string keys and short text pieces for building strings;
 * COMMA_ZERO joins COMMA and "00" into ",00".
 */
package com.ue.projects.expansion.utils;

public class AppCodes {
    public static final int REQUEST_CODE_FAVORITOS = 10;
    public static final int REQUEST_CODE_VALORES = 11;

    public static final String REQUEST_VALORES = "RequestCodVal";
    public static final String REQUEST_FAVORITOS = "RequestCodFav";

    public static final String EMPTY = "";
    public static final String COMMA = ",";
    public static final String COMMA_ZERO = COMMA+"00";
    public static final String DOT = ".";
    public static final String USD = "$";
    public static final String MAILTO = "mailto";
}
