/*
 * Central table of constant identifiers and endpoint URLs: push subscription services, JSON
 * configuration feeds, web pages the app opens or shares, and sources for market data and charts.
 * Many entries are templates. Some end in a query parameter that still needs a value appended, and
 * others contain String.format placeholders that must be filled with arguments of matching types
 * before use.
 */
package com.ue.projects.expansion.configuracion;

public class MainStaticReferences {

    /**
     * These identifiers are strings, not numbers. APLICATION_ID and OPERATION_SYSTEM_HUAWEI_ID
     * hold the same text, so they compare equal.
     */
    public final static String APLICATION_ID = "4";
    public final static String OPERATION_SYSTEM_ID = "1";
    public static final String OPERATION_SYSTEM_HUAWEI_ID = "4";
    public static final String DEFAULT_SERVICE_NOTIFICATION = "56";

    //WS endpoints
    public final static String PRIVATE_SERVER_REGISTRATION_URL = "http://app.publisher.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/registrar_dispositivo";
    /**
     * The push subscription endpoints share one base path and differ only in the final segment,
     * which matches each constant's operation.
     */
    public final static String PRIVATE_SERVER_GET_SUBSCRIPTIONS_URL = "http://app.publisher.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/servicios_dispositivo";
    public final static String PRIVATE_SERVER_ADD_SUBSCRIPTIONS_URL = "http://app.publisher.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/alta_servicio";
    public final static String PRIVATE_SERVER_REMOVE_SUBSCRIPTIONS_URL = "http://app.publisher.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/baja_servicio";
    public final static String PRIVATE_SERVER_UPDATE_URL = "http://app.publisher.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/actualizar_token_dispositivo";

    // JSON endpoints
    public static final String URL_SERVICIOS_NOTIFICACIONES = "https://apps-cdn.example/notificaciones-servicios/4/servicios.json";
    public static final String URL_EDICIONES = "https://apps-cdn.example/master/daily-news-master-android.json";

    //REFERENCES URLs
    public static final String URL_EXPANSION = "http://www.daily-news.example";
    public static final String URL_TERMINOS = "http://www.daily-news.example/registro/registro-aviso-legal.html";
    public static final String URL_POLITICA = "http://www.daily-news.example/registro/registro-proteccion-datos.html";
    /**
     * URL_PREMIUM_CANCELA_CUANDO_QUIERAS and URL_PREMIUM_FAQ hold the same address, so both open
     * the same page.
     */
    public static final String URL_PREMIUM_TERMINOS_CONDICIONES = "https://www.daily-news.example/registro/registro-aviso-legal.html";
    public static final String URL_PREMIUM_CANCELA_CUANDO_QUIERAS = "https://help.daily-news.example";
    public static final String URL_PREMIUM_FAQ = "https://help.daily-news.example";
    public static final String URL_MATERIAS = "https://www.daily-news.example/venta_contenidos/todasMaterias.html";
    public static final String URL_PRIMA_RIESGO = "http://www.daily-news.example/mercados/renta-fija/prima-riesgo.html";
    public static final String URL_EURIBOR_COMPARTIR = "http://www.daily-news.example/mercados/euribor.html";
    public static final String URL_BOLSA_DIVISAS_COMPARTIR = "http://www.daily-news.example/mercados/divisas.html";
    public static final String URL_MATERIAS_PRIMAS_COMPARTIR = "http://www.daily-news.example/mercados/materias-primas.html";
    /**
     * URL_VALORES and URL_MATERIA end in "cod=" with no value, so callers concatenate the code
     * directly instead of calling a format method.
     */
    public static final String URL_VALORES = "http://app2.daily-news.example/bolsa/datos/historico_valor.html?cod=";
    public static final String URL_MATERIA = "http://app2.daily-news.example/bolsa/datos/materia.html?cod=";

    public static final String VALORAR_URL = "https://www.daily-news.example/servicios/noticias/scroll/comentarios/comunidad/valorar.html";
    public static final String COMENTAR_URL = "https://www.daily-news.example/servicios/noticias/scroll/comentarios/comunidad/comentar.html";
    public static final String DENUNCIAR_URL = "https://www.daily-news.example/servicios/noticias/scroll/comentarios/comunidad/denunciar.html";
    /**
     * These relative paths take one %s; String.format(URL_RUTA_VALORES, "abc") gives
     * "/mercados/cotizaciones/valores/abc.html".
     */
    public static final String URL_RUTA_VALORES = "/mercados/cotizaciones/valores/%s.html";
    public static final String URL_RUTA_INDICES = "/mercados/cotizaciones/indices/%s.html";

    //v2
    public static final String COMENTARIOS_LISTAR = "https://www.daily-news.example/servicios/noticias/scroll/comentarios/comunidad/listar.html?noticia=%s&version=v2";
    /**
     * The %s fills the noticia query value, and both comment list endpoints fix version=v2 in the
     * query.
     */
    public static final String COMENTARIOS_MEJOR_VALORADOS = "https://www.daily-news.example/servicios/noticias/scroll/comentarios/comunidad/listarMejorValorados.html?noticia=%s&version=v2";

    //INTERNAL URLs
    public static final String URL_CAJETIN_PARSER = "http://app2.daily-news.example/bolsa/datos/indice_cotizacion.html?cod_indice=1&tipo=minimo";
    public static final String VERSION_CONTROL_URL = "https://apps-cdn.example/control-versiones/android/com.example.dailynews/version.json";
    public static final String VERSION_CONTROL_HUAWEI_URL = "https://apps-cdn.example/control-versiones/huawei/com.example.dailynews/version.json";
    public final static String URL_REGLAS_PARSER = "https://apps-cdn.example/daily-news/reglas/parser_cronicas_android.json";
    public static final String URL_REGLAS_PARSER_ATOMOS = "https://apps-cdn.example/daily-news/reglas/rules_parser_atomos_android.json";
    public static final String URL_MERCADOS = "http://app2.daily-news.example/bolsa/datos/indices_destacados.html";
    /**
     * Each chart template takes a %s code followed by a %d integer. String.format(URL_DIARIO, "X",
     * 1) ends in "?cod=X&tipo=1", while passing a String for tipo throws
     * IllegalFormatConversionException.
     */
    public static final String URL_DIARIO = "http://app2.daily-news.example/graficos/soloDatosDiario.html?cod=%s&tipo=%d";
    public static final String URL_MATERIAS_PRIMAS = "http://app2.daily-news.example/graficos/soloDatosDiarioMaterias.html?cod=%s&tipo=%d";
    /**
     * This chart URL has its codes fixed in the query, so it needs only the integer for %d, as
     * URL_EURIBOR does.
     */
    public static final String URL_RENTA_FIJA_GRAPH = "http://app2.daily-news.example/graficos/soloDatosDiferencial.html?cod=BOESP10A&cod1=BODEU10A&tipo=%d";
    public static final String URL_INTRADIA = "http://app2.daily-news.example/graficos/soloDatosIntradia.html?cod=%s&tipo=%d";
    public static final String URL_EURIBOR = "http://app2.daily-news.example/graficos/soloDatosDiario.html?cod=TPMB1A&tipo=%d";
    public static final String URL_CRONICA = "http://news-cdn.example/rss/long/mercados/cronica-bolsa.xml";
    public static final String URL_CAMBIO_DIVISAS = "http://app2.daily-news.example/bolsa/datos/cambio_divisas.html";
    public static final String URL_INDICES = "http://app2.daily-news.example/bolsa/datos/valores_indice.html?cod_indice=";
    public final static String URL_OLD_VALORES = "http://app2.daily-news.example/bolsa/datos/valor_ficha.html?cod=";
    public static final String URL_FLAG_CONVERSOR = "https://apps-cdn.example/daily-news/images/divisas/";
    public final static String URL_FAVORITO_BUSQUEDA = "http://app2.daily-news.example/cotizaciones/cotizacionesiphone/buscar.html?busqueda=";
    public static final String URL_RENTA_FIJA = "http://app2.daily-news.example/bolsa/datos/bonos.html";
    public static final String JSON_CONTINENTES_DIVISAS = "http://apps-cdn.example/daily-news/divisas/divisas_continentes.json";
    /**
     * Takes three integers. The first is space-padded to width 4, and the next two are zero-padded
     * to two digits, so 123, 4, 5 yields "/ 123/04/05/cronicas.json" at the end of the path.
     */
    public static final String JSON_CRONICA = "http://news-cdn.example/cronica_bolsa/%4d/%02d/%02d/cronicas.json";
    public final static String URL_VALOR_FICHA = "http://app2.daily-news.example/bolsa/datos/valor_ficha.html?cod=%s";
    /**
     * Alias of URL_VALOR_FICHA: it is the same string and takes the same single %s.
     */
    public final static String URL_VALOR_FICHA_COTIZACIONES = URL_VALOR_FICHA;
    public static final String DIDOMI_URL = "https://apps-cdn.example/daily-news/cmp/didomi_config-android.json";

    // Videos

    public final static String URL_API_VIDEOS = "https://videos.daily-news.example/api/url/videos.daily-news.example/v/";
    /**
     * URL_API_VIDEOS ends with a slash so a value can be appended, while this web variant takes
     * its value through %s.
     */
    public final static String URL_WEB_VIDEOS = "https://videos.daily-news.example/v/%s";

    //External URLS
    public static final String CONOCE_NUESTRAS_APPS_URL = "http://apps-cdn.example/nuestrasApps/daily-news-nuestrasApps-android.json";
    /**
     * Huawei counterpart of the preceding feed, in the same way the version control URLs come in a
     * standard and a Huawei form.
     */
    public static final String CONOCE_NUESTRAS_APPS_URL_HUAWEI = "http://apps-cdn.example/nuestrasApps/daily-news-nuestrasApps-huawei.json";
}
