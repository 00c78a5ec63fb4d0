/*
 * String constants used as key names, including a parent key and a child key for the last values.
 * The private constructor keeps the class from being instantiated.
 */
package com.ue.projects.expansion.utils;

public class Preferences {

    public static final String VALORAR_APP_KEY = "valorada";
    public static final String PREFS_SHOW_HELP_LONG_CLICK_GRAPH = "showHelp_GRAPH";
    public static final String PREFS_SHOW_HELP_ADD_FAV = "showHelp_FAV";

    public static final String PREFS_PARENT_ULTIMOS_VALORES = "p_ultimos_valores";
    public static final String PREFS_ULTIMOS_VALORES = "ultimos_valores";
    public static final String CONTADOR_NOTICIAS = "contador_noticias";
    /*Constructor privado para evitar instanciarla*/
    private Preferences() {
    }
}
