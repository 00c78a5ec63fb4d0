/*
 * Groups the string keys and labels used to read and act on side-menu data: action identifiers,
 * content types, entry ids and the display names of fixed entries. It holds only public static
 * final constants, so other code compares incoming values against them by string equality.
 */
package com.ue.projects.expansion.datatypes.menu;

/**
 * Clase que contiene las constantes necesarias para acceder a los datos del menu lateral.
 */

public final class MenuConfiguration {

    public static final String MENU_LOGO = "logo";

    /**
     * These are the action values. Their exact text, including hyphens, underscores and case, must
     * match the menu data, because a one-character difference means no match.
     */
    public static final String ACTION_PORTADA = "portada";
    public static final String ACTION_ULTIMA_HORA = "ultimahora";
    public static final String ACTION_TODAY_COVER = "expansionportada";
    public static final String ACTION_NOTIFICATIONS = "notificaciones";
    public static final String ACTION_PREMIUM = "suscripcion";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_DIVISAS = "divisas";
    public static final String ACTION_RENTA_FIJA = "renta-fija";
    public static final String ACTION_MATERIAS_PRIMAS = "materias-primas";
    public static final String ACTION_EURIBOR = "euribor";
    public static final String ACTION_INDICES = "indices";
    public static final String ACTION_MIS_VALORES = "mis-valores";
    public static final String ACTION_NOT_CLICKABLE = "";
    public static final String ACTION_FAVORITOS = "favoritos";
    public static final String ACTION_AL_MINUTO = "al-minuto";
    public static final String ACTION_NOTICIAS = "noticias";
    public static final String ACTION_VIDEOS = "videos";
    public static final String ACTION_SUBMENU = "submenu";
    /**
     * ACTION_NOTICIA and TYPE_NOTICIA share the text "noticia", so one value read from the data
     * matches both. The same holds for ACTION_NOTIFICATIONS with ID_NOTIFICATIONS, and for
     * ACTION_FAVORITOS with ID_FAVORITOS.
     */
    public static final String ACTION_NOTICIA = "noticia";
    public static final String ACTION_NAVEGADOR = "navegador";
    public static final String ACTION_EMBEDDED_WEBVIEW = "embeddedWebview";
    public static final String ACTION_APP_LINK = "link_app";
    /**
     * The settings and subscribe actions are "mConfiguracion" and "mSuscribete", while ID_AJUSTES
     * and ID_SUSCRIBETE omit the leading m, so action and id values cannot be swapped.
     */
    public static final String ACTION_AJUSTES = "mConfiguracion";
    public static final String ACTION_TABS = "tabs";
    public static final String ACTION_WEB="web";
    public static final String ACTION_SUSCRIBETE="mSuscribete";
    public static final String ACTION_CONVERSOR="conversor";
    public static final String ACTION_TABS_ANDROID="tabs_android";
    public static final String ACTION_NOTICIA_CRONICA_PORTADA="cronica-portada";
    public static final String ACTION_TYPE_INDICE = "indice";

    public static final String TYPE_NOTICIA = "noticia";
    public static final String TYPE_DIRECTO_EDITORIAL = "directoeditorial";

    public static final String ID_AJUSTES = "configuracion";
    public static final String ID_NOTIFICATIONS = "notificaciones";
    public static final String ID_SUSCRIBETE = "suscribete";
    public static final String ID_FAVORITOS = "favoritos";

    /**
     * These are user-visible labels for the fixed entries, with their accented characters kept as
     * written.
     */
    public static final String NAME_AJUSTES = "Configuración";
    public static final String NAME_SUSCRIBETE = "Suscríbete";
    public static final String NAME_NOTIFICATIONS = "Notificaciones";
    public static final String NAME_FAVORITOS = "Favoritos";

    public static final String ACTION_CONOCE_NUESTRAS_APPS = "conoce-apps";
    public static final String ACTION_TYPE_FAQS = "preguntas_frecuentes";
    public static final String ACTION_TYPE_CONTACT_US = "contacta_con_nosotros";
    public static final String ACTION_TYPE_SEPARATOR = "separador";
    public static final String ACTION_TYPE_MY_ACCOUNT = "micuenta";
    public static final String ACTION_TYPE_APPEARANCE = "apariencia";
    public static final String ACTION_TYPE_PRIVACY = "ajustes_privacidad";
    public static final String ACTION_TYPE_NEWSLETTERS = "newsletters";
}
