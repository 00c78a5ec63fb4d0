/*
 * Holds string constants used as analytics labels for screens, sections, content types and market
 * menu entries, grouped by area in the comments below. It adds no behaviour to the inherited
 * UEAnalitica class. Each constant is only a literal label, so renaming a constant keeps the
 * label, while editing its string changes the value every caller uses.
 */
package com.ue.projects.expansion.analitica;

import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica;

public class Analitica extends UEAnalitica {

    //
    // GENERAL
    //
    public static final String CONFIGURACION = "configuracion";
    /**
     * Shares the value "menu" with MERCADOS_PROC_MENU, so the two cannot be told apart by value
     * alone.
     */
    public static final String MAIN_MENU = "menu";
    public static final String FAVORITOS = "favoritos";
    public static final String COMPARTIR = "compartir";

    //
    // SECCIONES
    //
    public static final String ULTIMAHORA = "ultimahora";
    public static final String MERCADOS_BASE = "bolsa";
    public static final String MERCADOS_VALORES = "valores";
    public static final String MERCADOS_INDICES = "indices";

    //
    // CONTENT TYPES
    //
    public static final String CONTENT_TYPE_HOME = "home";
    /**
     * Holds the same value as EXPANSION_HOME, so both labels record identically.
     */
    public static final String CONTENT_TYPE_PORTADA = "portada";
    public static final String CONTENT_TYPE_INFORMACION = "informacion";
    public static final String CONTENT_TYPE_NOTICIA = "noticia";
    public static final String CONTENT_TYPE_ALBUM = "album";
    public static final String CONTENT_TYPE_SECTION = "section";
    public static final String CONTENT_TYPE_ESPECIAL = "especial";
    public static final String CONTENT_TYPE_OPINION = "opinion";
    public static final String CONTENT_TYPE_VIDEOS = "videos";
    public static final String CONTENT_TYPE_CLASIFICADOS = "clasificados";

    //
    // VARIOS
    //
    public static final String EDITOR_MI_EXPANSION = "editor-expansion";
    public static final String EXPANSION_HOME = "portada";
    public static final String EXPANSION_VALORAR_APP = "valorar aplicacion";
    public static final String EXPANSION_PREGUNTAS_FRECUENTES = "preguntas frecuentes";
    /**
     * Unlike the other labels, this one ends with a hyphen.
     */
    public static final String EXPANSION_NO_TITLE = "error-sin-titulo-";
    public static final String POLITICAS_DE_PRIVACIDAD = "politicas de privacidad";
    public static final String TERMINOS_DE_USO = "terminos de uso";
    public static final String CONOCE_NUESTRAS_APPS = "conoce-apps";
    public static final String CONTACTA_CON_NOSOTROS = "contacta con nosotros";

    //
    // MENÚ PRINCIPAL DE MERCADOS
    //
    public static final String MERCADOS_PROC_MENU = "menu";
    /**
     * The market menu labels separate words with spaces, while entries such as
     * CONOCE_NUESTRAS_APPS and EDITOR_MI_EXPANSION use hyphens. Anything that matches on these
     * values must follow each exact spelling.
     */
    public static final String MERCADOS_PROC_MIS_VALORES = "mis valores";
    public static final String MERCADOS_PROC_LISTA_INDICES = "lista indices";
    public static final String MERCADOS_PROC_DETALLE_INDICE = "detalle indice";
    public static final String MERCADOS_PROC_CAJETIN_IND = "portada cajon indices";
    public static final String MERCADOS_PROC_CAJETIN_IBEX = "portada cajon ibex";
}
