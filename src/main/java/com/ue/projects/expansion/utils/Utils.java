/*
 * Static helpers shared across the app, with no instance state: URL tests and rewrites from web
 * pages to their JSON feeds, link routing to in-app detail screens, custom tabs or external apps,
 * video launch with an optional metadata fetch, URL signing and hashing, dialogs, theme and
 * onboarding persistence, chart axis labels, and ad id rewriting by country. Link handling starts
 * at onUrlClicked or openURL, runs through the URL pattern tests, and ends in openOnWeb,
 * openOnChromeCustomTab or the detail activity. Video playback runs launchVideoActivity, then
 * launchVideo, then playVideo, with network callbacks in between. Persistent values live in
 * default shared preferences (theme and geo country keys) and in persistent data (onboarding
 * keys). updateGeoDFPData must store a country before the three GamId updaters at the end change
 * anything.
 */
package com.ue.projects.expansion.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.CMSSingleDetailActivity;
import com.ue.projects.expansion.activities.MainContainerActivity;
import com.ue.projects.expansion.activities.VideoActivity;
import com.ue.projects.expansion.asyncs.CoroutinesSimpleTask;
import com.ue.projects.expansion.configuracion.Configuration;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.fragments.NoticiaDetailFragment;
import com.ue.projects.expansion.parser.videos.VideosParser;
import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdGeoDFP;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdUnit;
import com.ue.projects.framework.dfplibrary.dfpparse.utils.UEDFPStructureContainer;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;
import com.ue.projects.framework.ueconnectivity.Connections;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.ConnectionResult;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;
import com.ue.projects.framework.uecoreeditorial.datatype.master.SubscriptionWeb;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEConfig;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEUsuarioContactoConfig;
import com.ue.projects.framework.uecoreeditorial.parser.urlToTab.UrlElement;
import com.ue.projects.framework.uecoreeditorial.utils.EnlacesURL;
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;
import com.ue.projects.framework.uecoreeditorial.utils.UEUtils;
import com.ue.projects.framework.uecoreeditorial.utils.chrometab.CustomTabActivityHelper;
import com.ue.projects.framework.uegraphs.linear.UEGraphPoint;
import com.ue.projects.framework.uegraphs.linear.UEGraphTick;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.uemenu.fragments.TabsFragment;
import com.ue.projects.framework.videos.utils.UtilsKaltura;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metodos comunes en la aplicacion
 */
public class Utils {
    /**
     * These are regexes, not literal text. "http.?://" accepts http or https, or any single
     * character before "://", and the escaped dots match only dots. encodeHmacSHA256 uses this
     * pattern and the staging one below to strip the host before signing.
     */
    public static final String HTTP_WWW_EXPANSION_COM = "http.?://www\\.finance-news\\.example";
    public static final String HTTP_ESTATICOS_EXPANSION_STA_INT = "http.?://static\\.finance-news\\.staging\\.example";
    public static final String HMAC_SHA_256 = "HmacSHA256";
    /**
     * PARAM and APPEND are the query separators, picked by whether a URL already has a '?'. APP_ID
     * is a format: its first slot takes that separator and its second the hashed device UUID,
     * giving for example "?_appid=<md5>".
     */
    private static final String PARAM = "?";
    private static final String APP_ID = "%s_appid=%s";
    private static final String APPEND = "&";
    /**
     * How long preventMultiClick keeps a view unclickable.
     */
    private static final long DELAY_IN_MS = 1000;
    public static final String UTF_8 = "UTF-8";
    /**
     * Section feeds: a host containing one of the three site names, a "/json/" path segment and a
     * ".json" ending. isPortadillaPattern uses find, so the match need not cover the whole string.
     */
    public static final String URL_REGEX_HTTP_PORTADILLA_JSON = "http.?://(.*)(finance-news|sports-daily|daily-world)\\.(.*)/json/(.*)\\.json";
    /**
     * Detail feeds: a path segment, then a four-digit year, a month from 01 to 12 and a day from
     * 01 to 31, then a name ending in ".json". The WITH_PARAMS variant on the next line also
     * requires a query after ".json".
     */
    public static final String URL_REGEX_HTTP_DETAIL_JSON = "http.?://(.*)(finance-news|sports-daily|daily-world)\\.(.*)/(.*)/[0-9]{4}/(0[1-9]|1[012])/(0[1-9]|1[0-9]|2[0-9]|3[01])/(.*)\\.json";
    public static final String URL_REGEX_HTTP_DETAIL_JSON_WITH_PARAMS = "http.?://(.*)(finance-news|sports-daily|daily-world)\\.(.*)/(.*)/[0-9]{4}/(0[1-9]|1[012])/(0[1-9]|1[0-9]|2[0-9]|3[01])/(.*)\\.json\\?(.*)";
    /**
     * Web article URLs: one to three path segments, three numeric segments, a word-character id
     * and ".html", with any query allowed after it. isFromPortal requires the whole URL to match
     * this form or the staging form below.
     */
    public static final String URL_REGEX_NOTICIA_EXPANSION_COM = "http.?://www\\.finance-news\\.example/(([^/]*/){1,3})(([0-9]*/){3})(\\w+)\\.html\\?*.*";
    public static final String URL_REGEX_NOTICIA_EXPANSION_STAGING = "http.?://www\\.finance-news\\.preprod\\.example/(([^/]*/){1,3})(([0-9]*/){3})(\\w+)\\.html\\?*.*";
    /**
     * Persistent-data keys written by isOnBoardingNeeded: the last onboarding version shown, and
     * the value recorded the first time onboarding ran.
     */
    public static final String KEY_ONBOARDING_VERSION_SHOWN = "onBoardingVersionShown";
    public static final String KEY_ONBOARDING_FIRST_VERSION_SHOWN = "onBoardingFirstVersionShown";
    /**
     * isNativeVideo matches this host as a plain substring.
     */
    private static final CharSequence VIDEO_DOMAIN = "videos.finance-news.example";
    /**
     * Default shared-preference keys written by setAppTheme: the chosen theme value, and whether
     * the system was dark when that choice was applied.
     */
    private static final String SYSTEMTHEME = "system_theme";
    private static final String ISDARKTHEME = "is_dark_theme";

    /**
     * Shared-preference key for the country code that updateGeoDFPData fetches and the GamId
     * updaters read. An empty value means no country is known, and the updaters then leave ids
     * unchanged.
     */
    private static String GEO_DFP_COUNTRY = "geo_dfp_country";

    /**
     * Result of isOnBoardingNeeded. INSTALLED means no onboarding version was ever stored, UPDATED
     * means a different one was stored, and NONE covers the rest, including a null context.
     */
    public enum OnBoardingState {
        INSTALLED,
        UPDATED,
        NONE
    }

    /**
     * Convierte una cadena de texto en un double
     *
     * @param doubleAsString String a convertir en doble
     * @return double o NaN si no ha sido posible realizar la conversion
     */
    public static double fromStringToDouble(String doubleAsString) {
        // NaN is returned for null or empty input and after any ParseException.
        double res = Double.NaN;

        if (!TextUtils.isEmpty(doubleAsString)) {
            // Two formatters are prepared: one with comma decimals and dot grouping, one with dot
            // decimals and comma grouping.
            DecimalFormatSymbols simbolosNumeroEspanol = new DecimalFormatSymbols();
            simbolosNumeroEspanol.setDecimalSeparator(',');
            simbolosNumeroEspanol.setGroupingSeparator('.');

            DecimalFormat formateadorNumeroEspanol = new DecimalFormat();
            formateadorNumeroEspanol.setDecimalFormatSymbols(simbolosNumeroEspanol);

            DecimalFormatSymbols simbolosNumeroIngles = new DecimalFormatSymbols();
            simbolosNumeroIngles.setDecimalSeparator('.');
            simbolosNumeroIngles.setGroupingSeparator(',');

            DecimalFormat formateadorNumeroIngles = new DecimalFormat();
            formateadorNumeroIngles.setDecimalFormatSymbols(simbolosNumeroIngles);

            // Only the comma-decimal form matches: optional sign, up to three digits, then
            // dot-grouped triples or plain digits, an optional ",digits" fraction and an optional
            // exponent. Example: "1.234,5" matches and parses to 1234.5, and "1.234" also matches,
            // so it reads as 1234. "1234.56" fails the pattern and goes to the dot-decimal
            // formatter, giving 1234.56.
            Pattern patron = Pattern.compile("^([+|-]?)\\d{0,3}(((\\.\\d{3})*)|\\d*)(,\\d+)?(E[+|-]?\\d+)?$");
            Matcher buscador = patron.matcher(doubleAsString);

            try {
                if (buscador.find()) {
                    // The '+' is stripped first because neither formatter has a positive prefix,
                    // so a leading plus would make parsing fail. DecimalFormat.parse stops at the
                    // first character it cannot use, so trailing text is dropped rather than
                    // rejected.
                    res = formateadorNumeroEspanol.parse(doubleAsString.replace("+", "")).doubleValue();
                } else {
                    res = formateadorNumeroIngles.parse(doubleAsString.replace("+", "")).doubleValue();
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return res;
    }

    /**
     * Looks the name up among drawables first, then among mipmaps. 0 means neither has it, and is
     * also returned for a null context or an empty name.
     */
    public static int getImageResourceIdFromName(Context ctx, String name) {
        int nameId = 0;
        if (!TextUtils.isEmpty(name) && ctx != null) {

            nameId = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
            if (nameId == 0) {
                nameId = ctx.getResources().getIdentifier(name, "mipmap", ctx.getPackageName());
            }
        }
        return nameId;
    }

    /**
     * Metodo para determinar si una url es portadilla o no
     *
     * @param url
     * @return
     */
    public static boolean isPortadillaPattern(String url) {
        // find makes this true when the feed pattern appears anywhere in the URL. Null or empty
        // input gives false.
        boolean isPortadilla = false;
        if (!TextUtils.isEmpty(url)) {
            Pattern p = Pattern.compile(URL_REGEX_HTTP_PORTADILLA_JSON);
            Matcher m = p.matcher(url);
            isPortadilla = m.find();
        }
        return isPortadilla;
    }

    /**
     * Metodo para determinar si la url es de tipo detalle CMS o no
     *
     * @param url
     * @return
     */
    public static boolean isCMSDetailPattern(String url) {
        // Tries the plain detail pattern first, then the variant that requires a query string;
        // both use find. Null or empty input gives false.
        boolean isDetail;
        if (!TextUtils.isEmpty(url)) {
            Pattern p = Pattern.compile(URL_REGEX_HTTP_DETAIL_JSON);
            Matcher m = p.matcher(url);
            isDetail = m.find();
            if (!isDetail) {
                p = Pattern.compile(URL_REGEX_HTTP_DETAIL_JSON_WITH_PARAMS);
                m = p.matcher(url);
                isDetail = m.find();
            }
        } else {
            isDetail = false;
        }
        return isDetail;
    }

    /**
     * Comprueba si la url del cms item corresponde a un item que se pueda parsear
     *
     * @param urlCMSItem
     * @return boolean true si es soportada, false en otro caso
     */
    public static boolean isCMSItemNoticiaSoportada(String urlCMSItem) {
        // Needs the core application instance to get a context. A URL is supported only when the
        // framework rules route it neither to the internal nor to the external web, and it
        // contains one of the listed content or API hosts as a substring.
        if (TextUtils.isEmpty(urlCMSItem))
            return false;

        Context ctx = UECoreApplication.getInstance().getApplicationContext();

        return (!com.ue.projects.framework.uecoreeditorial.utils.Utils.checkUrlOpenInWebInternally(ctx, urlCMSItem) &&
                !com.ue.projects.framework.uecoreeditorial.utils.Utils.checkUrlOpenInWebExternally(ctx, urlCMSItem)
                &&
                (urlCMSItem.contains("finance-news.example") || urlCMSItem.contains("finance-news.cdn-media.example") || urlCMSItem.contains("api.media-group.example") || urlCMSItem.contains("apps.cdn-media.example")));
    }

    /**
     * Metodo para determinar si una url es de Contenidos en directo, y similares (Elecciones, entrevistas, canales tematicos, etc).
     *
     * @param url
     * @return boolean
     */
    public static boolean isCMSDirectoUrl(String url) {
        // Case-sensitive substring checks: one of the two site roots and the "-directo." marker
        // must both appear. Null gives false.
        return (url != null && (url.contains("https://www.finance-news.example/") || url.contains("https://www.daily-world.example/")) && url.contains("-directo."));
    }

    /**
     * Metodo para determinar si una url procede del portal principal
     *
     * @param url
     * @return boolean
     */
    public static boolean isFromPortal(String url) {
        boolean isTrue = false;
        if (!TextUtils.isEmpty(url)) {
            Pattern p = Pattern.compile(URL_REGEX_NOTICIA_EXPANSION_COM);
            Matcher m = p.matcher(url);
            isTrue = m.matches();
            if (!isTrue) {
                p = Pattern.compile(URL_REGEX_NOTICIA_EXPANSION_STAGING);
                m = p.matcher(url);
                isTrue = m.matches();
            }
        }
        return isTrue;
    }

    /**
     * Metodo para determinar si una url procede del portal indicado
     *
     * @param url
     * @param portalBaseURL
     * @return boolean
     */
    public static boolean isFromPortal(String url, String portalBaseURL) {
        // portalBaseURL is inserted into the pattern as regex text, so any regex characters in it
        // keep their regex meaning. The path rule is the same as in the one-argument form, and
        // matches must cover the whole URL.
        boolean isTrue = false;
        if (!TextUtils.isEmpty(url)) {
            String URL_REGEX_NOTICIA = portalBaseURL + "/(([^/]*/){1,3})(([0-9]*/){3})(\\w+)\\.html\\?*.*";
            Pattern p = Pattern.compile(URL_REGEX_NOTICIA);
            Matcher m = p.matcher(url);
            isTrue = m.matches();
        }
        return isTrue;
    }

    public static boolean isUrlFromExpansion(String url) {
        // Accepts portal article URLs, or any URL containing one of the listed hosts as a
        // substring. Null gives false.
        return (url != null &&
                (isFromPortal(url) ||
                        url.contains("finance-news.example") || url.contains("daily-world.example") || url.contains("finance-news.cdn-media.example") || url.contains("api.media-group.example") || url.contains("apps.cdn-media.example"))
        );
    }

    public static boolean isSoportado(final CMSItem cmsItem) {
        // Redirects and web-type items are never supported, and neither are items whose link fails
        // isUrlFromExpansion. cmsItem must not be null.
        boolean isSoportado = true;
        if (cmsItem.isRedireccion() ||
                cmsItem.isTipoWeb()
                ||
                !isUrlFromExpansion(cmsItem.getLink())) {
            isSoportado = false;
        }
        return isSoportado;
    }

    /**
     * Si tenemos la url de un detalle, metodo para obtener la variante JSON de la misma
     *
     * @param urlCMSItemHTML
     * @return String
     */
    public static String htmlToJsonNoticia(Context ctx, String urlCMSItemHTML) {
        // Establecemos la correcta url teniendo en cuenta las reglas de reemplazo de url en preproduccion
        String correctUrl = UEUtils.Companion.replaceUrlReplacements(ctx, urlCMSItemHTML);
        // Every ".html" in the URL becomes ".json", not only the ending. A null or empty result
        // from the replacement rules is returned as it is.
        if (correctUrl != null && !TextUtils.isEmpty(correctUrl)) {
            correctUrl = correctUrl.replace(".html", ".json");
        }
        return correctUrl;
    }

    /**
     * Metodo para pasar de la variante .html de una urlPortadilla a su variante .json
     *
     * @param urlPortadillaHTML
     * @return
     */
    public static String htmlToJsonPortadilla(Context ctx, String urlPortadillaHTML) {
        // Establecemos la correcta url teniendo en cuenta las reglas de reemplazo de url en preproduccion
        String correctUrl = UEUtils.Companion.replaceUrlReplacements(ctx, urlPortadillaHTML);
        if (correctUrl != null && !TextUtils.isEmpty(correctUrl)) {
            if (!correctUrl.endsWith(".json"))
                correctUrl = correctUrl.replaceAll("/index\\.html(\\?)*.*", ".json") //Si se trata de la home sin parametros
                        .replaceAll("\\.html(\\?)*.*", ".json") //Se acaba con .html con o sin parametros
                        .replace("www.finance-news.example", "www.finance-news.example/json") //Si la url solo apunta a la home
                        .replace("www.finance-news.preprod.example", "www.finance-news.preprod.example/json"); //Si se esta usando staging y la url solo apunta a la home
        }
        return correctUrl;
    }

    /**
     * Metodo para establecer en un TextView una cifra en forma de double. Si el valor no es valido lo sustituimos por "-"
     *
     * @param view
     * @param value
     * @param format
     */
    public static boolean setDoubleToTextView(TextView view, Double value, String format) {
        // Null and NaN both show "-" and return false. A format that does not fit a Double, such
        // as "%d", throws, and the catch also shows "-". With "%.2f", 3.14159 shows 3.14 using the
        // default locale's decimal separator.
        if (value == null || value.isNaN()) {
            view.setText("-");
            return false;
        }
        try {
            view.setText(String.format(format, value));
            return true;
        } catch (Exception e) {
            view.setText("-");
            return false;
        }
    }

    /**
     * Metodo para establecer el color de un campo de texto dependiendo de su valor
     *
     * @param ctx
     * @param value
     * @param view
     */
    public static void setColorDouble(Context ctx, Double value, TextView view) {
        // Positive values get green, negative ones red, and zero the neutral brown. A null value
        // throws on unboxing, and the empty catch leaves the current color as it was.
        try {
            if (value > 0) {
                view.setTextColor(ctx.getResources().getColor(R.color.expansion_green));
            } else if (value < 0) {
                view.setTextColor(ctx.getResources().getColor(R.color.expansion_red));
            } else
                view.setTextColor(ctx.getResources().getColor(R.color.expansion_brown_bright));
        } catch (Exception ex) {
        }
    }

    /**
     * Devuelve una lista con los nombres que se muestran en el eje X de las graficas de varacion, en funcion del tipo de grafica
     *
     * @param xDataPoints
     * @param typeGraph
     * @return
     */
    public static ArrayList<UEGraphTick> getGraphXNames(ArrayList<UEGraphPoint> xDataPoints, int typeGraph) {
        // Every xName must follow "dd/MM/yyyy kk:mm:ss", where kk is the hour from 1 to 24. One
        // unparseable point makes the whole method return null. Output formats use the default
        // locale, so weekday and month names are localized.
        SimpleDateFormat formatoEntrada = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.getDefault());
        DateFormat formatoDia = new SimpleDateFormat("kk:mm", Locale.getDefault());
        SimpleDateFormat formatoSemana = new SimpleDateFormat("EEE", Locale.getDefault());
        DateFormat formatoDiaMes = new SimpleDateFormat("dd/MM", Locale.getDefault());
        SimpleDateFormat formatoMes = new SimpleDateFormat("MMM", Locale.getDefault());
        SimpleDateFormat formatoAno = new SimpleDateFormat("yyyy", Locale.getDefault());

        Calendar calendario = null;
        Date dateParsed = null;
        int index = 0;
        ArrayList<UEGraphTick> xNamesList = new ArrayList<>();

        // typeGraph selects the tick strategy. Values outside 0 to 6 fall to default and give an
        // empty list.
        switch (typeGraph) {
            case 0: //Grafica 1D
            case 2: //Grafica 5D

                // Four ticks: first point, one third, two thirds and last point. (size - 1) / 3 is
                // integer division, so 13 points give vDivision 4 and ticks at 0, 4, 8 and 12.
                // With fewer than four points some ticks share an index; two points give 0, 0, 0
                // and 1.
                int vDivision = Math.round((xDataPoints.size() - 1) / 3);

                //Seleccionamos el formateador en funcion del tipo de grafica
                DateFormat formatoUtilizado = null;
                // The 1D chart shows hour:minute labels, the 5D chart day/month labels.
                if (typeGraph == 0) formatoUtilizado = formatoDia;
                else formatoUtilizado = formatoDiaMes;

                try {
                    //Primera marca
                    dateParsed = formatoEntrada.parse(xDataPoints.get(0).getXName());
                    xNamesList.add(new UEGraphTick(0, formatoUtilizado.format(dateParsed)));
                    //Segunda marca
                    dateParsed = formatoEntrada.parse(xDataPoints.get(vDivision).getXName());
                    xNamesList.add(new UEGraphTick(vDivision, formatoUtilizado.format(dateParsed)));
                    //Tercera marca
                    dateParsed = formatoEntrada.parse(xDataPoints.get(vDivision * 2).getXName());
                    xNamesList.add(new UEGraphTick(vDivision * 2, formatoUtilizado.format(dateParsed)));
                    //Cuarta marca
                    dateParsed = formatoEntrada.parse(xDataPoints.get(xDataPoints.size() - 1).getXName());
                    xNamesList.add(new UEGraphTick(xDataPoints.size() - 1, formatoUtilizado.format(dateParsed)));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
                break;

            case 1: //Grafica 1W
                // Week chart: the first point only seeds calendario, so it never gets a tick. Each
                // later point whose day of month differs from the last labeled one gets a weekday
                // tick at its index.
                for (UEGraphPoint nameTmp : xDataPoints) {
                    try {
                        dateParsed = formatoEntrada.parse(nameTmp.getXName());
                        Calendar calendarioAux = Calendar.getInstance();
                        calendarioAux.setTime(dateParsed);
                        if (calendario == null)
                            calendario = calendarioAux;

                        //Comparamos dos dias consecutivos para obtener las etiquetas por dia
                        if (calendarioAux.get(Calendar.DAY_OF_MONTH) != calendario.get(Calendar.DAY_OF_MONTH)) {
                            xNamesList.add(new UEGraphTick(index, formatoSemana.format(dateParsed)));
                            calendario = calendarioAux;
                        }
                        index++;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                break;

            case 3: //Grafica 1M
            case 4: //Grafica 6M
                // Same walk by month: the first point of each new month gets a tick with the short
                // month name.
                for (UEGraphPoint nameTmp : xDataPoints) {
                    try {
                        dateParsed = formatoEntrada.parse(nameTmp.getXName());
                        Calendar calendarioAux = Calendar.getInstance();
                        calendarioAux.setTime(dateParsed);
                        if (calendario == null)
                            calendario = calendarioAux;

                        //Comparamos dos puntos consecutivos para obtener las etiquetas por mes
                        if (calendarioAux.get(Calendar.MONTH) != calendario.get(Calendar.MONTH)) {
                            xNamesList.add(new UEGraphTick(index, formatoMes.format(dateParsed)));
                            calendario = calendarioAux;
                        }
                        index++;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                break;

            case 5: //Grafica 1Y
                // Here index counts month changes, while indexXNames tracks the point position,
                // and only every third change is labeled. Example: if months change at points 20,
                // 41 and 62, index becomes 1, 2 and 3, and only point 62 gets a tick.
                int indexXNames = 0;
                for (UEGraphPoint nameTmp : xDataPoints) {
                    try {
                        dateParsed = formatoEntrada.parse(nameTmp.getXName());
                        Calendar calendarioAux = Calendar.getInstance();
                        calendarioAux.setTime(dateParsed);
                        if (calendario == null)
                            calendario = calendarioAux;

                        //Comparamos dos puntos consecutivos y etiquetamos uno de cada tres cambios de mes
                        if (calendarioAux.get(Calendar.MONTH) != calendario.get(Calendar.MONTH)) {
                            index++;
                            if (index % 3 == 0)
                                xNamesList.add(new UEGraphTick(indexXNames, formatoMes.format(dateParsed)));
                            calendario = calendarioAux;
                        }
                        indexXNames++;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                break;

            case 6: //Grafica MAX
                // Ticks appear only when the year increases, at the first point of each later
                // year. A point with an earlier year than the reference gets no tick and does not
                // reset the reference.
                for (UEGraphPoint nameTmp : xDataPoints) {
                    try {
                        dateParsed = formatoEntrada.parse(nameTmp.getXName());
                        Calendar calendarioAux = Calendar.getInstance();
                        calendarioAux.setTime(dateParsed);
                        if (calendario == null)
                            calendario = calendarioAux;

                        //Comparamos los años para obtener las etiquetas por año
                        if (calendarioAux.get(Calendar.YEAR) > calendario.get(Calendar.YEAR)) {
                            xNamesList.add(new UEGraphTick(index, formatoAno.format(dateParsed)));
                            calendario = calendarioAux;
                        }
                        index++;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                break;

            default:
                break;
        }

        return xNamesList;

    }


    /**
     * Metodo para obtener en pixeles un valor en dp
     *
     * @param ctx
     * @param dp
     * @return
     */
    public static int dpToPx(Context ctx, int dp) {
        // The cast truncates toward zero: 16 dp at density 2.625 gives 42 px, and 5 dp gives
        // 13.125, stored as 13.
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    /**
     * Metodo para evitar el double-click en un elemento
     *
     * @param v
     */
    public static void preventMultiClick(final View v) {
        // A view that is already unclickable is left alone, so repeated taps during the lock
        // schedule no extra re-enable. Clicks stay blocked for DELAY_IN_MS, and the re-enable runs
        // on the view's message queue.
        if (!v.isClickable()) {
            return;
        }
        v.setClickable(false);
        v.postDelayed(() -> v.setClickable(true), DELAY_IN_MS);
    }

    /**
     * Comprobamos si hay conexion a internet o no
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing ConnectivityManager or no active network all give false. A
        // network that is still connecting also counts as unavailable.
        boolean isAvailable = false;
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = null;
            if (cm != null)
                activeNetwork = cm.getActiveNetworkInfo();

            isAvailable = activeNetwork != null &&
                    activeNetwork.isConnected();

        }
        return isAvailable;
    }

    /**
     * Prefers the app's external cache when external storage is mounted and the folder exists or
     * can be created. Otherwise it falls back to the internal cache directory.
     */
    private static File getCacheFolder(final Context context) {
        File cacheFolder = null;
        boolean canWrite = false;
        // Si esta disponible, escribimos en almacenamiento externo
        if (Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED)) {
            File baseFolder = context.getExternalCacheDir();
            if (baseFolder != null) {
                if (baseFolder.isDirectory()) {
                    cacheFolder = baseFolder;
                    canWrite = true;
                } else {
                    if (baseFolder.mkdirs()) {
                        cacheFolder = baseFolder;
                        canWrite = true;
                    }
                }
            }
        }
        if (!canWrite || (cacheFolder == null ||
                !cacheFolder.isDirectory())) {
            // Si no podemos escribir utilizamos internal-cache
            cacheFolder = context.getCacheDir();
        }
        return cacheFolder;
    }


    /**
     * Metodo para guardar un bitmap en un storage, creando su uri
     *
     * @param context
     * @param shareFileName
     * @param bitmap
     */
    public static Uri saveImagenToCache(Context context, String shareFileName, Bitmap bitmap) {
        // The file is "<shareFileName>.jpg" in the folder picked by getCacheFolder, and an
        // existing file with that name is overwritten. The image is written as JPEG at quality
        // 100. Any failure while writing returns null; success returns a file-scheme Uri.
        ContextWrapper cw = new ContextWrapper(context);
        String fileName = shareFileName + ".jpg";
        File cacheFolder = getCacheFolder(cw);
        File file = null;
        if (cacheFolder != null) {
            file = new File(cacheFolder, fileName);
        }
        if (file != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file != null ? Uri.fromFile(file) : null;
    }

    /**
     * A null activity or empty URL shows an error toast and returns false. Otherwise, if the
     * system has a default handler that belongs to another package and is not the system's
     * resolver screen, an explicit intent goes to it. If not, every handler except this app is
     * offered in a chooser.
     */
    public static boolean openOnWeb(Activity activity, View viewAnimation, String url) {
        boolean isWebOpened = false;
        if (activity == null || TextUtils.isEmpty(url)) {
            Toast.makeText(activity, R.string.error_open_link, Toast.LENGTH_SHORT).show();
        } else {
            Bundle startActivityOptions = null;
            // With a view given, the target opens with a scale-up animation from that view's
            // bounds.
            if (viewAnimation != null) {
                startActivityOptions = ActivityOptionsCompat.
                        makeScaleUpAnimation(viewAnimation, 0, 0,
                                viewAnimation.getWidth(), viewAnimation.getHeight()).toBundle();

            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager packageManager = activity.getPackageManager();
            Intent chooser;
            String thisPackageName = activity.getPackageName();
            ResolveInfo resolveInfo = packageManager
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null &&
                    !TextUtils.equals(resolveInfo.activityInfo.packageName, thisPackageName) &&
                    !resolveInfo.activityInfo.name.endsWith("ResolverActivity")) {

                // Starts from the handler's launch intent and turns it into a VIEW of the URL
                // aimed at the resolved activity. If the package has no launch intent, the toast
                // is shown and false is returned.
                chooser = packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                if (chooser != null) {
                    ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, (resolveInfo.activityInfo.name));
                    chooser.setAction(Intent.ACTION_VIEW);
                    chooser.setData(Uri.parse(url));
                    chooser.addCategory(Intent.CATEGORY_BROWSABLE);
                    chooser.setComponent(componentName);
                } else {
                    Toast.makeText(activity, R.string.error_open_link, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                // This app's own package is filtered out, so it never offers itself for the link.
                // A handler without a launch intent gets a fresh empty intent instead.
                List<ResolveInfo> resolvedInfos = packageManager.queryIntentActivities(intent, 0);
                if (!resolvedInfos.isEmpty()) {
                    List<Intent> intents = new ArrayList<>();
                    for (int i = 0, count = resolvedInfos.size(); i < count; i++) {
                        ResolveInfo resolvedInfo = resolvedInfos.get(i);
                        if (!TextUtils.equals(resolvedInfo.activityInfo.packageName, thisPackageName)) {
                            Intent resolvedInfoIntent = packageManager.getLaunchIntentForPackage(resolvedInfo.activityInfo.packageName);
                            if (resolvedInfoIntent == null)
                                resolvedInfoIntent = new Intent();
                            ComponentName componentName = new ComponentName(resolvedInfo.activityInfo.packageName, resolvedInfo.activityInfo.name);
                            resolvedInfoIntent.setAction(Intent.ACTION_VIEW);
                            resolvedInfoIntent.setData(Uri.parse(url));
                            resolvedInfoIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            resolvedInfoIntent.setComponent(componentName);
                            intents.add(resolvedInfoIntent);
                        }
                    }
                    if (intents.size() != 0) {
                        // createChooser takes one intent as its main target, so the last collected
                        // intent is removed and used there, and the rest go in
                        // EXTRA_INITIAL_INTENTS. With no other handler left, the toast is shown
                        // and false is returned.
                        chooser = Intent.createChooser(intents.remove(intents.size() - 1), "Abrir en la web");
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
                    } else {
                        Toast.makeText(activity, R.string.error_open_link, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                } else {
                    Toast.makeText(activity, R.string.error_open_link, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // If the chosen intent fails to start, a plain VIEW intent for the URL is tried. The
            // method returns true once it reaches this point, whether or not either start
            // succeeded.
            try {
                ActivityCompat.startActivity(activity, chooser, startActivityOptions);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            isWebOpened = true;
        }
        return isWebOpened;
    }

    /**
     * Funcion para lanzar la actividad de un video sin ser direct stream.
     * Antes de lanzar la actividad generamos lo datos que le vamos a pasar.
     *
     * @param context
     * @param video
     * @param category
     * @param arrayAux
     * @param irA
     */
    public static void launchVideoActivity(final Context context, final MultimediaVideo video, String category, final String arrayAux, final String irA) {
        // Returns silently for a null context or video. arrayAux is split into analytics sections,
        // and category becomes the title.
        if (context == null || video == null)
            return;

        //extraemos el idTag, idAuxTag1 y idAuxTag2
        final String[] arraysTagss = getAnalyticsSections(arrayAux);

        final String urlVideo = UtilsKaltura.generateVideoURLKaltura(video.getId());

        final String videoTitle = category;

        String amazonAdsUrl = null;
        // An ads URL is set only for videos flagged with advertising, and only when the ad
        // structure is loaded. Otherwise "url_ads" stays null.
        if (video.isPublicidad()) {
            amazonAdsUrl = (UEDFPStructureContainer.getInstance() == null ||
                    !UEDFPStructureContainer.getInstance().isDFPStructureAvailable()) ? null : AdHelper.getInstance().getVideoAdsUrl();
        }

        final String finalAmazonAdsUrl = amazonAdsUrl;

        final String latestVersionURL = urlVideo;

        // launchVideo reads these keys and may overwrite title, category, tags, provider and
        // origin under the same names.
        final Bundle bundle = new Bundle();
        bundle.putString("url_ads", finalAmazonAdsUrl);
        bundle.putString("url_video", latestVersionURL);
        bundle.putString("arg_title", videoTitle);
        bundle.putString("arg_categoria", video.getCategoria());
        bundle.putString("arg_provider", video.getProvider());
        bundle.putString("arg_section", arraysTagss[0]);
        bundle.putString("arg_subsection", arraysTagss[1]);
        bundle.putString("arg_url_detalle", irA);
        bundle.putString("arg_tags", video.getVideoTags());
        bundle.putString("arg_origin", video.getOrigin());
        bundle.putString("arg_id_video", video.getId());

        // Sets the arg_force_mp flag when the configuration does not allow ExoPlayer.
        if (!Configuration.getInstance().canUseExoPlayer()) {
            bundle.putBoolean("arg_force_mp", true);
        }

        // A URL whose path already has a file extension is played directly. Otherwise a GET probes
        // it first.
        if (hasExtension(latestVersionURL)) {
            launchVideo(context, bundle);
        } else {
            RequestQueue queue = Volley.newRequestQueue(context);

            final String finalURL = Connections.customizeUrl(latestVersionURL);

            // On success the original URL is kept. On a 301, 302 or 303 error response, the
            // Location header becomes the video URL. Any other error leaves the URL empty, and
            // launchVideo then plays at once, without the metadata lookup.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, finalURL, response -> {
                // RESULTADO OK
                queue.stop();
                launchVideo(context, bundle);
            }, error -> {
                String urlLauch = "";
                if (error.networkResponse != null &&
                        (error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                                error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                                error.networkResponse.statusCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                    urlLauch = error.networkResponse.headers.get("Location");
                }

                // A new queue is created for each call, and both callbacks stop it once they have
                // an answer.
                queue.stop();
                bundle.putString("url_video", urlLauch);
                launchVideo(context, bundle);

            });

            queue.add(stringRequest);
        }
    }

    /**
     * Looks only at the URL path, so query text cannot supply an extension. A malformed URL counts
     * as having none. Example: a path ending in "/master.m3u8" yields "m3u8" and true.
     */
    private static boolean hasExtension(String urlString) {
        boolean hasExtension = false;
        try {
            URL url = new URL(urlString);
            String extension = MimeTypeMap.getFileExtensionFromUrl(url.getPath());
            hasExtension = (extension != null && !extension.isEmpty());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return hasExtension;
    }

    /**
     * Aqui dividimos la ruta de analitica en sus diferentes secciones y subsecciones
     *
     * @param analyticsLocation
     * @return
     */
    public static String[] getAnalyticsSections(String analyticsLocation) {
        // Keeps up to seven slash-separated segments, each trimmed, lowercased and stripped of
        // accents by cleanText. Extra segments are dropped and unused slots stay null. Example:
        // "Mercados/Bolsa" gives ["mercados", "bolsa", null, …], and a leading slash puts "" in
        // slot 0.
        String[] outAnalytics = new String[7];
        if (!TextUtils.isEmpty(analyticsLocation)) {
            String[] sections = analyticsLocation.split("/");
            for (int i = 0; i < sections.length; i++) {
                if (i < outAnalytics.length) {
                    outAnalytics[i] = cleanText(sections[i]);
                }
            }
        }

        return outAnalytics;
    }

    public static void launchVideo(final Context context, final Bundle bundle) {
        // The bundle must contain url_video. An empty URL plays at once. A non-empty URL needs a
        // non-empty id to start playback, and with one the metadata lookup runs only if category,
        // title, tags or provider is empty.
        final String idVideo = bundle.getString("arg_id_video");
        if (bundle.getString("url_video").isEmpty()) {
            playVideo(context, bundle);
        } else if (!TextUtils.isEmpty(idVideo)) {
            // The non-short-circuit | evaluates all four checks; the result equals the logical or.
            boolean setMetadata = TextUtils.isEmpty(bundle.getString("arg_categoria")) |
                    TextUtils.isEmpty(bundle.getString("arg_title")) |
                    TextUtils.isEmpty(bundle.getString("arg_tags")) |
                    TextUtils.isEmpty(bundle.getString("arg_provider"));
            if (setMetadata) {
                // Fetches the video's metadata by id, parses it off the main thread, and copies
                // the fields into the bundle. If parsing yields null, or the request fails, the
                // title becomes a placeholder built from the id. Playback starts in every case.
                VolleyConnection.Companion.getInstance(context)
                        .createGetRequest("https://videos.finance-news.example/api/url/videos.finance-news.example/v/" + idVideo,
                                true, new VolleyConnectionListener() {
                                    @Override
                                    public void onSuccess(String result) {
                                        new CoroutinesSimpleTask<>(new CoroutinesSimpleTask.OnSuspendTaskListener<MultimediaVideo>() {
                                            @Override
                                            public MultimediaVideo doInBackground(String result) {
                                                return VideosParser.getInstance().parseVideoData(result);
                                            }

                                            @Override
                                            public void onFinish(MultimediaVideo videoParsed) {
                                                if (videoParsed != null) {
                                                    bundle.putString("arg_title", videoParsed.getTitle());
                                                    bundle.putString("arg_categoria", videoParsed.getCategoria());
                                                    bundle.putString("arg_tags", videoParsed.getVideoTags());
                                                    bundle.putString("arg_provider", videoParsed.getProvider());
                                                    bundle.putString("arg_origin", videoParsed.getOrigin());
                                                } else {
                                                    bundle.putString("arg_title", "error-sin-titulo-" + idVideo);
                                                }
                                                playVideo(context, bundle);
                                            }
                                        }).executeTask(result);
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        bundle.putString("arg_title", "error-sin-titulo-" + idVideo);
                                        playVideo(context, bundle);
                                    }
                                });
            } else {
                playVideo(context, bundle);
            }
        }
    }

    /**
     * A failure to start VideoActivity is logged and reported to stats with the cause's class name
     * and the video id. It is never rethrown.
     */
    private static void playVideo(Context context, Bundle bundle) {
        try {
            Intent videoIntent = new Intent(context, VideoActivity.class);
            videoIntent.putExtras(bundle);
            context.startActivity(videoIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            StatsTracker.trackExceptionError(context, cause.getClass().getSimpleName(), "Utils",
                    "launchVideoActivity() called with: " +
                            "idVideo = [" + bundle.getString("arg_id_video") + "]");
        }
    }

    /**
     * Substring checks on four host suffixes with a leading dot, so a match anywhere in the URL
     * counts. Null gives false.
     */
    public static boolean isUrlFromUE(String url) {
        return url != null &&
                (url.contains(".sports-daily.example") ||
                        url.contains(".daily-world.example") ||
                        url.contains(".finance-news.example") ||
                        url.contains(".lifestyle-mag.example"));
    }

    /**
     * Hashes the platform-default bytes of input and writes each digest byte as two lowercase hex
     * digits. OR-ing with 0x100 forces a three-digit hex string, so substring(1, 3) keeps a
     * leading zero: byte 0x0A becomes "10a", then "0a". Any failure, including null input, returns
     * "".
     */
    public static String md5(String input) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Null, empty, ".json" and ".xml" URLs return false. URLs that the rules send to the external
     * web are tracked, passed to openOnWeb, and also return false. Everything else opens in a
     * custom tab and returns true, unless that call throws.
     */
    public static boolean openOnChromeCustomTab(final Activity activity, String url) {
        boolean openOnChrome = false;
        if (url != null && !TextUtils.isEmpty(url) &&
                !isExtension(url, "json") && !isExtension(url, "xml")) {
            boolean isOpenOutside = com.ue.projects.framework.uecoreeditorial.utils.Utils.checkUrlOpenInWebExternally(activity, url);
            boolean isUEUrl = isUrlFromUE(url);
            if (isOpenOutside) {
                StatsTracker.trackOpenedInWeb(activity, url);
                openOnWeb(activity, null, url);
                return false;
            } else {
                // Site URLs get the hashed UUID as "_appid", plus any configured web parameters.
                // '&' is used when the URL already has a query, '?' otherwise. Example: "…/a.html"
                // becomes "…/a.html?_appid=<md5>&<params>".
                if (isUEUrl) {
                    String[] urlSplittedByParams = url.split("\\?");
                    String uuid = UECoreApplication.getInstance().getUniqueUUID();

                    //Añadir el UUID como parametros al final.
                    if (urlSplittedByParams.length > 1)
                        url += APPEND + String.format(APP_ID, "", md5(uuid));
                    else
                        url += PARAM + String.format(APP_ID, "", md5(uuid));

                    String extraParameters = !TextUtils.isEmpty(Configuration.getInstance().getParametrosUrlWeb()) ? APPEND + Configuration.getInstance().getParametrosUrlWeb() : "";
                    url += extraParameters;
                }
                // Parsing as HTML decodes entities such as "&amp;" to "&" before the URL is handed
                // on.
                String verifiedURL = Html.fromHtml(url, Html.FROM_HTML_MODE_LEGACY).toString();
                try {
                    // The fallback starts a plain VIEW intent for the URI; getCustomAction returns
                    // the custom tabs service action.
                    com.ue.projects.framework.uecoreeditorial.utils.Utils.openOnChromeCustomTab(activity, verifiedURL, new CustomTabActivityHelper.CustomTabFallback() {
                        @Override
                        public void openUri(Activity activity, Uri uri) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }

                        @Override
                        public String getCustomAction() {
                            return "android.support.customtabs.action.CustomTabsService";
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }
        return openOnChrome;
    }

    /**
     * Devuelve las analiticaTags correspondientes a una URL de portada del menu pasada coomo argumento
     *
     * @param menuItemOrigin
     * @return
     */
    public static String[] getAnaliticaTags(MenuItem menuItemOrigin) {
        // Null when the item or its analytics id is missing; otherwise delegates to the String
        // overload.
        String[] outAnaliticaTags = null;
        if (menuItemOrigin != null && !TextUtils.isEmpty(menuItemOrigin.getIdAnalitica())) {
            outAnaliticaTags = getAnaliticaTags(menuItemOrigin.getIdAnalitica());
        }
        return outAnaliticaTags;
    }

    /**
     * Devuelve las analiticaTags correspondientes a una URL de portada pasada coomo argumento
     *
     * @param urlPortada
     * @return
     */
    public static String[] getAnaliticaTags(String urlPortada) {
        // Splits the same way as getAnalyticsSections, but without the empty check. Up to seven
        // cleaned segments are kept, and missing ones stay null.
        String[] outAnaliticaTags = new String[7];
        // Obtenemos la parte final del analiticaID
        String[] splittedAnaliticaId = urlPortada.split("/");
        for (int i = 0; i < splittedAnaliticaId.length; i++) {
            if (i < outAnaliticaTags.length) {
                outAnaliticaTags[i] = cleanText(splittedAnaliticaId[i]);
            }
        }

        return outAnaliticaTags;
    }

    /**
     * @return marca de tiempo actual en segundos
     */
    public static long getTimeStampInSeconds() {
        // Milliseconds are truncated, so 1,999 ms since the epoch gives 1.
        Calendar calendar = Calendar.getInstance();
        long currentTimeInMillis = calendar.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toSeconds(currentTimeInMillis);
    }

    /**
     * Metodo para codificar la url de una noticia dentro del portal
     *
     * @param keyVal
     * @param data
     * @param timeStampSeconds
     * @return String
     */
    public static String encodeHmacSHA256(String keyVal, String data, long timeStampSeconds) {
        // Eliminamos cualquier dominio posible (Produccion o Staging)
        data = data.replaceAll(HTTP_WWW_EXPANSION_COM, "");
        // Both host patterns are regexes, so the http and https forms are removed and only the
        // path remains. Only the production and staging hosts named in the two patterns are
        // stripped.
        data = data.replaceAll(HTTP_ESTATICOS_EXPANSION_STA_INT, "");
        // Eliminamos cualquier parametro de la url
        data = data.contains(PARAM) ? data.substring(0, data.lastIndexOf(PARAM)) : data;
        // Concatenamos el timeStamp
        data += String.valueOf(timeStampSeconds);
        return encodeHmacSHA256(keyVal, data);
    }

    /**
     * Computes HmacSHA256 over the UTF-8 bytes of key and data. The 32-byte result encodes to 43
     * Base64 characters plus one '=' and a trailing newline, and cutting at '=' drops both. '+'
     * and '/' then become '-' and '_' so the value is URL-safe. Any exception, including a null
     * key or null data, returns "".
     */
    public static String encodeHmacSHA256(String keyVal, String data) {
        try {
            Mac hmacSHA256 = Mac.getInstance(HMAC_SHA_256);
            byte[] keyBytes = keyVal.getBytes(UTF_8);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, HMAC_SHA_256);
            hmacSHA256.init(secretKey);
            byte[] dataBytes = data.getBytes(UTF_8);
            byte[] rawHmac = hmacSHA256.doFinal(dataBytes);
            String base64 = Base64.encodeToString(rawHmac, Base64.DEFAULT);
            int indexOfEquals = base64.indexOf("=");
            String result = base64.substring(0, indexOfEquals);
            result = result.replace('+', '-');
            result = result.replace('/', '_');
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Muestra un dialog simple sin funcionalidad extra
     *
     * @param context
     * @param strId_title
     * @param strId_details
     */
    public static void showDialog(Context context, int strId_title, int strId_details) {
        // One close button with no listener; the dialog can be cancelled.
        showDialog(
                context,
                context.getString(strId_title),
                context.getString(strId_details),
                context.getString(R.string.cerrar_txt),
                null,
                null,
                null,
                true);
    }

    /**
     * Muestra un dialog simple sin funcionalidad extra con un texto de boton diferente
     *
     * @param context
     * @param strId_title
     * @param strId_details
     * @param strId_buttonText
     */
    public static void showDialog(Context context, int strId_title, int strId_details, int strId_buttonText) {
        // Same as the two-string version, but with a button label taken from resources.
        showDialog(
                context,
                context.getString(strId_title),
                context.getString(strId_details),
                context.getString(strId_buttonText),
                null,
                null,
                null,
                true);
    }

    /**
     * Muestra un dialog simple con funcionalidad de "Aceptar/cancelar"
     *
     * @param context
     * @param strId_title
     * @param strId_details
     * @param strId_buttonText_ok
     */
    public static void showDialog(
            Context context,
            int strId_title,
            int strId_details,
            int strId_buttonText_ok,
            final View.OnClickListener onOkListener,
            int strId_buttonText_distint,
            final View.OnClickListener onDistintListener) {
        // Resolves both button labels from resources and forwards both listeners. The dialog can
        // always be cancelled.
        showDialog(
                context,
                context.getString(strId_title),
                context.getString(strId_details),
                context.getString(strId_buttonText_ok),
                onOkListener,
                context.getString(strId_buttonText_distint),
                onDistintListener,
                true);
    }

    /**
     * Muestra un dialog simple con funcionalidad de "Aceptar/cancelar"
     *
     * @param context
     * @param str_title
     * @param str_details
     * @param str_buttonText_ok
     */
    public static void showDialog(
            Context context,
            String str_title,
            String str_details,
            String str_buttonText_ok,
            final View.OnClickListener onOkListener,
            String str_buttonText_distint,
            final View.OnClickListener onDistintListener,
            boolean canCancel) {
        // The message is HTML, shown in a TextView with clickable links. The margins are raw
        // pixels (45 horizontal, 10 vertical), not dp.
        LinearLayout containerAlert = new LinearLayout(context);

        containerAlert.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);

        tv.setTextColor(ContextCompat.getColor(context, R.color.ue_negro));
        tv.setLinkTextColor(ContextCompat.getColor(context, R.color.section_title));
        tv.setLinksClickable(true);
        tv.setText(HtmlCompat.fromHtml(str_details, HtmlCompat.FROM_HTML_MODE_LEGACY));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(45, 10, 45, 10);

        containerAlert.addView(tv, lp);

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.AlertDialogStyle);

        builder.setTitle(str_title)
                .setView(containerAlert)
                .setCancelable(canCancel);

        // Each button is added only when its label is non-empty. Listeners receive the container
        // view, not the dialog, and the AlertDialog closes after either button.
        if (!TextUtils.isEmpty(str_buttonText_ok)) {
            builder.setPositiveButton(str_buttonText_ok, (dialog, id) -> {
                if (onOkListener != null)
                    onOkListener.onClick(containerAlert);
            });
        }

        if (!TextUtils.isEmpty(str_buttonText_distint)) {
            builder.setNegativeButton(str_buttonText_distint, (dialog, id) -> {
                if (onDistintListener != null)
                    onDistintListener.onClick(containerAlert);
            });
        }

        // The window background and button styles are applied after show(), because getButton
        // returns the buttons only once the dialog has been shown.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_round_12_white);
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (btnPositive != null) {
            setTextAlertDialogButton(btnPositive, context);
        }
        if (btnNegative != null) {
            setTextAlertDialogButton(btnNegative, context);
        }
    }

    /**
     * Turns off all-caps and applies the section title color.
     */
    private static void setTextAlertDialogButton(Button button, Context context) {
        button.setAllCaps(false);
        button.setTextColor(ContextCompat.getColor(context, R.color.section_title));
    }

    /**
     * Devuelve la versionName de nuestra aplicacion.
     *
     * @param context
     * @return String
     */
    public static String getAppVersionName(Context context) {
        // Returns null for a null context or any lookup failure.
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Devuelve la versionCode de nuestra aplicacion.
     *
     * @param context
     * @return int
     */
    public static int getAppVersionCode(Context context) {
        // Returns -1 for a null context or any failure. The value is the int versionCode.
        if (context == null) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        } catch (Exception ex) {
            return -1;
        }
    }


    /**
     * Crea un ConnectionResult que registra los ficheros vacios y los errores de conexion.
     *
     * @param ctx
     * @param label
     * @param id
     * @return ConnectionResult
     */
    public static ConnectionResult createListener(final Context ctx, final String label, final String id) {

        // An empty successful response is tracked as an empty file, so result must not be null.
        // Error codes 1000, 1001 and 1100 are tracked with encoding, timeout and unknown-error
        // labels. Other positive codes append the number, and zero or negative codes are ignored.
        return new ConnectionResult() {
            @Override
            public void onConnectionSuccess(String result) {
                if (result.isEmpty())
                    StatsTracker.trackFicheroVacio(ctx, label, id);
            }

            @Override
            public void onConnectionError(int codError) {
                if (codError > 0) {
                    switch (codError) {
                        case 1000:
                            StatsTracker.trackFallaFichero(ctx, label + " - Error codificacion", id);
                            break;
                        case 1001:
                            StatsTracker.trackFallaFichero(ctx, label + " - Timeout", id);
                            break;
                        case 1100:
                            StatsTracker.trackFallaFichero(ctx, label + " - Error desconocido", id);
                            break;
                        default:
                            StatsTracker.trackFallaFichero(ctx, label + " - " + String.valueOf(codError), id);
                            break;
                    }
                }
            }
        };

    }

    /**
     * Reads the flag from the ad structure container singleton.
     */
    public static boolean isAmazonAdsEnabled() {
        final UEDFPStructureContainer uedfpStructureContainer = UEDFPStructureContainer.getInstance();
        return uedfpStructureContainer.hasToShowAmazonAds();
    }

    /**
     * Gives the same result as getAppVersionCode: the versionCode, or -1 on a null context or
     * failure.
     */
    public static int getAppVersion(Context context) {
        if (context == null) return -1;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Walks up from the fragment through its parents and returns the first one that implements the
     * listener. Returns null once the chain ends.
     */
    public static NoticiaDetailFragment.OnNoticiaDetailListener getOnNoticiaDetailListenerFromParents(Fragment fragment) {
        NoticiaDetailFragment.OnNoticiaDetailListener selector = null;
        if (fragment != null) {
            if (fragment instanceof NoticiaDetailFragment.OnNoticiaDetailListener)
                selector = (NoticiaDetailFragment.OnNoticiaDetailListener) fragment;
            else selector = getOnNoticiaDetailListenerFromParents(fragment.getParentFragment());
        }
        return selector;
    }

    /**
     * Same upward walk; true as soon as any fragment in the chain is a TabsFragment.
     */
    public static boolean isParentTabsFragment(Fragment fragment) {
        boolean isInstance = false;
        if (fragment != null) {
            if (fragment instanceof TabsFragment)
                isInstance = true;
            else isInstance =
                    isParentTabsFragment(fragment.getParentFragment());
        }
        return isInstance;
    }

    /**
     * Looks only at the URL path and compares with equals, so the case must match exactly. A
     * malformed URL gives false.
     */
    public static boolean isExtension(String urlString, String extension) {
        boolean hasExtension = false;
        try {
            URL url = new URL(urlString);
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url.getPath());
            hasExtension = fileExtension.equals(extension);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return hasExtension;
    }

    /**
     * A null context gives false, and so does any status other than SUCCESS, such as a required
     * update.
     */
    public static boolean isGmsAvailable(Context context) {
        return context != null &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    public static boolean isHmsAvailable(Context context) {
        return MobileServicesUtils.Companion.isHmsAvailable(context);
    }

    public static SpannableStringBuilder createImageFooterSpanableStringBuilder(
            @Nullable Context context,
            @NonNull String title,
            @NonNull String author,
            @ColorRes int titleColorImageFooter,
            @ColorRes int authorColorImageGooter) {

        // The text is "title author" with HTML removed. The title color covers [0, title length).
        // The author color, bold typeface and bold style cover the author after the space.
        // Example: title "Foto" and author "ABC" give author spans from 5 to 8.
        String title_str = Html.fromHtml(title).toString();
        String author_str = Html.fromHtml(author).toString();
        SpannableStringBuilder spannedText = new SpannableStringBuilder(title_str + " " + Html.fromHtml(author));
        // The colors need a context and are skipped without one; the typeface and bold spans are
        // always applied.
        if (context != null) {
            spannedText.setSpan(
                    new ForegroundColorSpan(
                            context.getResources().getColor(
                                    titleColorImageFooter,
                                    context.getTheme())
                    ),
                    0, title_str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            spannedText.setSpan(
                    new ForegroundColorSpan(
                            context.getResources().getColor(
                                    authorColorImageGooter,
                                    context.getTheme())
                    ),
                    title_str.length() + 1, title_str.length() + author_str.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        spannedText.setSpan(new TypefaceSpan("heebo_bold"), title_str.length() + 1, title_str.length() + author_str.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedText.setSpan(new StyleSpan(Typeface.BOLD), title_str.length() + 1, title_str.length() + author_str.length() + 1, 0);
        return spannedText;
    }

    /**
     * Any string that Double.parseDouble accepts counts as a number, including "NaN", "Infinity",
     * "1e5" and hex forms such as "0x1p3".
     */
    public static boolean isNum(final String varToParse) {
        try {
            Double.parseDouble(varToParse);
            return true;
        } catch (NumberFormatException nfe) {
            try {
                Float.parseFloat(varToParse);
                return true;
            } catch (NumberFormatException nfe2) {
                return false;
            }
        }
    }

    /**
     * Lowercases by default.
     */
    public static String cleanText(String text) {
        return cleanText(text, true);
    }

    /**
     * Null or empty input gives "". Otherwise the text is trimmed, lowercased in the default
     * locale if asked, and decomposed with NFD so accents become separate marks; all non-ASCII
     * runs are then deleted. Example: " Económica " becomes "economica" and "Año" becomes "ano".
     * Characters with no ASCII base, such as "€", disappear.
     */
    public static String cleanText(String text, boolean lowercase) {
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
            if (lowercase)
                text = text.toLowerCase();

            text = Normalizer.normalize(text, Normalizer.Form.NFD);
            // Para eliminar caracteres especiales
            Pattern pattern = Pattern.compile("\\P{ASCII}+");
            text = pattern.matcher(text).replaceAll("");
        } else
            return "";

        return text;
    }

    public static int getAppTheme(Context context) {
        return com.ue.projects.framework.uecoreeditorial.utils.Utils.getAppTheme(context);
    }

    public static void initAppTheme(Context context) {
        // A stored -1 is treated as unset and replaced by 0, which follows the system. Any other
        // value is applied again, so the night mode matches the stored choice.
        int systemTheme = getAppTheme(context);
        if (systemTheme == -1) {
            setAppTheme(context, 0);
        } else {
            setAppTheme(context, systemTheme);
        }
    }

    public static void setAppTheme(Context context, int theme) {
        // Saves the choice, then maps 1 to forced dark, 2 to forced light and anything else to
        // following the system. It also saves whether the system itself is dark, read after the
        // mode change.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SYSTEMTHEME, theme);
        editor.apply();
        switch (theme) {
            case 1:
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        SharedPreferences.Editor editorDark = sharedPreferences.edit();
        editorDark.putBoolean(ISDARKTHEME, com.ue.projects.framework.uecoreeditorial.utils.Utils.getSystemIsDarkTheme(context));
        editorDark.apply();
    }

    public static boolean isNativeVideo(String url) {
        // Null-safe substring check for the video host.
        return (url != null && url.contains(VIDEO_DOMAIN));
    }

    public static String getNativeVideoId(String url) {
        String videoId = null;
        try {
            videoId = url.split("-")[0].replace("/index.php", "")
                    .replace("http://", "")
                    .replace("https://", "")
                    .split("/")[2];
        } catch (Exception ignored) {
        }
        return videoId;
    }

    public static void hideSoftKeyboard(Activity act) {
        // Hides the keyboard only when the input method is accepting text and a view has focus.
        // The focused view's window token tells the manager which window to hide it from.
        if (act == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            if (act.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(
                        act.getCurrentFocus().getWindowToken(),
                        0
                );
        }
    }

    /**
     * @param v   el origen de click del link. Lo usamos para lanzar vistas contextuales
     * @param url del link clicado para abrir el activity correspondiente
     */
    public static void onUrlClicked(View v, String url) {
        // Routing order: URLs the rules send to the external web open in another app with a
        // scale-up from v. URLs for the internal web go to openURL. Portal article URLs open the
        // detail activity, and everything else goes to a custom tab. The view's context must be an
        // Activity, since it is cast.
        if (com.ue.projects.framework.uecoreeditorial.utils.Utils.checkUrlOpenInWebExternally(v.getContext(), url)) {
            StatsTracker.trackOpenedInWeb(v.getContext(), url);
            openOnWeb((Activity) v.getContext(), v, url);
        } else {
            if (com.ue.projects.framework.uecoreeditorial.utils.Utils.checkUrlOpenInWebInternally(v.getContext(), url)) {
                StatsTracker.trackOpenedInWeb(v.getContext(), url);
                openURL((Activity) v.getContext(), url, v);
            } else {
                Bundle bundle = ActivityOptionsCompat.
                        makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();

                if (Utils.isFromPortal(url)) {
                    // Si es una url de tipo portal lanzamos el activity
                    // correspondiente con las opciones de animacion
                    try {
                        Intent cmsSingleDetailIntent = new Intent(v.getContext(), CMSSingleDetailActivity.class);
                        cmsSingleDetailIntent.putExtra("arg_url_cms_item", url);
                        ActivityCompat.startActivity(v.getContext(), cmsSingleDetailIntent, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    openOnChromeCustomTab((Activity) v.getContext(), url);
                }
            }
        }
    }

    /**
     * Builds the same query as openOnChromeCustomTab, for any URL. With a UUID, "?_appid=<md5>" or
     * "&_appid=<md5>" is appended, then "&" and the configured parameters. Any exception returns
     * the URL unchanged.
     */
    public static String addExtraParamsToUrl(@Nullable String urlString) {
        try {
            String uuid = "";
            String extraParameters = "";

            String[] urlSplittedByParams = urlString != null ? urlString.split("\\?") : new String[0];
            //Añadir el UUID como parametro al final.
            String appendSeparator = urlSplittedByParams.length <= 1 ? PARAM : APPEND;
            uuid = UECoreApplication.getInstance().getUniqueUUID();
            if (!TextUtils.isEmpty(Configuration.getInstance().getParametrosUrlWeb())) {
                extraParameters = APPEND + Configuration.getInstance().getParametrosUrlWeb();
            }
            if (!TextUtils.isEmpty(uuid)) {
                uuid = String.format(APP_ID, appendSeparator, md5(uuid));
            } else if (!TextUtils.isEmpty(extraParameters)) {
                // With no UUID, the extra parameters follow the URL directly, so their leading '&'
                // becomes the chosen separator.
                extraParameters = appendSeparator + extraParameters.substring(APPEND.length());
            }
            urlString = String.format("%s%s%s", urlString, uuid, extraParameters);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return urlString;
    }

    /**
     * @param fromActivity Activity desde el que se llama al metodo, para poder pasar el
     *                     valor de retorno al llamador, por lo que a veces puede ser nulo
     * @param url          a abrir
     * @param animationView lo usamos para lanzar vistas contextuales
     */
    public static void openURL(Activity fromActivity, String url, View animationView) {
        // Site URLs and supported URLs stay in the app through openUrlFromDetail. Other URLs open
        // in a custom tab from animationView's context, so animationView must not be null on that
        // path.
        if (isUrlFromUE(url) || isCMSItemNoticiaSoportada(url)) {
            //Abrimos in app
            openUrlFromDetail(fromActivity, url, animationView);
        } else {
            //Abrimos CustomTab
            openOnChromeCustomTab((Activity) animationView.getContext(), url);
        }
    }

    /**
     * v only supplies the animation bundle and the context for the detail screen. Nothing happens
     * without fromActivity.
     */
    private static void openUrlFromDetail(Activity fromActivity, String url, View v) {
        Bundle bundle = null;
        if (v != null)
            bundle = ActivityOptionsCompat.
                makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
        if (fromActivity != null) {
            UrlElement urlElement = EnlacesURL.Companion.getInstance().getNativeFromUrl(fromActivity, url);
            // Si tiene id de tab, significa que es navegable desde menu y podemos regresar al item correspondiente
            if (urlElement != null && !urlElement.getIdTab().equals("")) {
                // The parent and tab ids go back as the activity result, and the activity
                // finishes. Navigation is left to whichever activity receives RESULT_SECTION_TAB.
                String idTab = urlElement.getIdTab();
                String idParent = urlElement.getIdParent();
                if (!TextUtils.isEmpty(idTab)) {
                    Intent intent = new Intent();
                    intent.putExtra("idParent", idParent);
                    intent.putExtra("idTab", idTab);
                    fromActivity.setResult(MainContainerActivity.RESULT_SECTION_TAB, intent);
                    fromActivity.finish();
                } else {
                    openOnChromeCustomTab(fromActivity, url);
                }
            } else {
                try {
                    Context context = v.getContext();
                    // Both JSON variants are built only to classify the URL; the detail activity
                    // still receives the original URL. A URL that is neither a section feed nor a
                    // detail feed goes to a custom tab. Exceptions on this path are only logged.
                    String dataUrlPortadilla = Utils.htmlToJsonPortadilla(fromActivity, url);
                    String dataUrlNoticia = Utils.htmlToJsonNoticia(fromActivity, url);
                    if (isPortadillaPattern(dataUrlPortadilla) ||
                            isCMSDetailPattern(dataUrlNoticia)) {
                        Intent noticiaIntent = new Intent(context, CMSSingleDetailActivity.class);
                        noticiaIntent.putExtra(
                                "arg_url_cms_item",
                                url
                        );
                        ActivityCompat.startActivity(context, noticiaIntent, bundle);
                    } else {
                        //Abrimos CustomTab
                        openOnChromeCustomTab(fromActivity, url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Metodo estatico para obtener la url organica a partir de una url de Taboola que lleva el parametro url integrado
     *
     * @param url
     * @return String
     */
    public static String getOrganicUrlFromTaboola(String url) {
        // For URLs containing the host checked here, the "url" query parameter is read. If it is a
        // site URL, its uppercase "%3A" and "%2F" escapes become ':' and '/'. Any other URL is
        // returned unchanged only when it is a site URL; everything else gives null.
        String organicURL = null;
        if (url != null && url.contains("api.taboola.com")) {
            Map<String, String> urlParams = Utils.getQueryMap(url);
            if (urlParams.containsKey("url")) {
                String organicEndpoint = urlParams.get("url");
                boolean isUrlExpansion = Utils.isUrlFromExpansion(organicEndpoint);
                if (isUrlExpansion) {
                    organicURL = organicEndpoint.replaceAll("%3A", ":");
                    organicURL = organicURL.replaceAll("%2F", "/");
                }
            }
        } else {
            if (isUrlFromExpansion(url))
                organicURL = url;
        }
        return organicURL;
    }

    /**
     * Convierte un query de una url en formato Mapa Key-Value
     *
     * @param query
     * @return
     */
    public static Map<String, String> getQueryMap(String query) {
        // The whole string is split on '&', and each piece at '='. The first key therefore
        // includes any text before its '=': "h/p?a=1&url=x" maps "h/p?a" to "1" and "url" to "x".
        // A later duplicate key overwrites the earlier one.
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }
        return map;
    }

    /**
     * Metodo para determinar si la aplicacion esta en modo oscuro o no
     *
     * @param context
     * @return boolean
     */
    public static boolean isDarkTheme(Context context) {
        // 0 follows the system setting and 1 means dark. Any other stored value, including 2,
        // counts as light.
        int appTheme = Utils.getAppTheme(context);
        if (appTheme != 0) {
            return appTheme == 1;
        }
        return com.ue.projects.framework.uecoreeditorial.utils.Utils
                .getSystemIsDarkTheme(context);
    }

    public static void addParamsRegisterIntent(Context applicationContext, Intent intent) {
        // Adds the registration extras to intent: a fixed portal code, the edition's CSP code (or
        // a fixed fallback when it is empty) and the current theme. Web subscriptions with consent
        // access go into the consentless list, the rest into the premium list.
        String codCsp = UEMaster.getMaster(applicationContext).getEdition().getCodCsp();
        final String REGISTER_CODIGO_PORTAL = "4";

        intent.putExtra("extra_registro_codigo_portal", REGISTER_CODIGO_PORTAL);

        List<SubscriptionWeb> subscriptionWebs = UEMaster.getMaster(applicationContext).getmConfig().getPremiumConfig().getSubscriptionWeb();
        ArrayList<String> subscriptionIsPremium = new ArrayList<>();
        ArrayList<String> subscriptionNotPremium = new ArrayList<>();
        if (!subscriptionWebs.isEmpty()) {
            for (int i = 0; i < subscriptionWebs.size(); i++) {
                if (subscriptionWebs.get(i).getConsentAccess())
                    subscriptionNotPremium.add(subscriptionWebs.get(i).getIdProductoWeb());
                else
                    subscriptionIsPremium.add(subscriptionWebs.get(i).getIdProductoWeb());

            }
        }
        intent.putStringArrayListExtra("extra_premium_suscripcion_web", subscriptionIsPremium);
        intent.putStringArrayListExtra("extra_consentless_suscripcion_web", subscriptionNotPremium);
        intent.putExtra("extra_registro_csp", TextUtils.isEmpty(codCsp) ? "20009" : codCsp);
        intent.putExtra("is_dark_theme", isDarkTheme(applicationContext));
    }

    /**
     * Only strings of two or more characters change: "ab" becomes "Ab", but "a" stays "a".
     * Uppercasing uses the default locale.
     */
    public static String capitalizeFirst(String str) {
        if (!TextUtils.isEmpty(str) && str.length() > 1)
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        else
            return str;
    }

    /**
     * Check si es la primera vez que se instala la app
     *
     * @param context
     * @return Boolean true si lo es false en caso contrario
     */
    public static boolean isFirstInstall(Context context) {
        // Equal install and last-update times mean the app has not been updated since it was
        // installed. A null context or a failed lookup leaves the default of true.
        boolean res = true;
        if (context != null) {
            try {
                res = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime ==
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Check si es la primera vez que se instala la app o actualiza
     *
     * @param context
     * @return Boolean true si lo es false en caso contrario
     */
    public static boolean isFirstVersionInstall(Context context) {
        // Uses the same time comparison as isFirstInstall, with the same default of true.
        boolean res = true;
        if (context != null) {
            try {
                res = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime ==
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Check si se necesita mostrar la pantalla de bienvenida
     *
     * @param context
     * @return OnBoardingState indicando si se ha instalado o actualizado la version, NONE en caso contrario
     */
    public static OnBoardingState isOnBoardingNeeded(Context context) {
        // Compares the onboarding version constant with the stored last-shown value, ignoring
        // case. When onboarding is due, the constant is stored as the last shown version. On
        // INSTALLED, the first-version key also gets the constant, with a "<" prefix when the app
        // was already updated before, which separates an updated install without a stored key from
        // a fresh one.
        OnBoardingState onBoardingState = OnBoardingState.NONE;
        if (context != null) {
            String onboardingFirstVersionShown = "6.0.9";
            if (PersistentData.Companion.containsKey(context, KEY_ONBOARDING_VERSION_SHOWN)) {
                String lastVersionShown = PersistentData.Companion.getString(context, KEY_ONBOARDING_VERSION_SHOWN);
                if (!lastVersionShown.equalsIgnoreCase(onboardingFirstVersionShown)) {
                    onBoardingState = OnBoardingState.UPDATED;
                }
            } else {
                onBoardingState = OnBoardingState.INSTALLED;
            }
            if (onBoardingState != OnBoardingState.NONE) {
                //Guardo en persistencia la última version con el onboarding mostrado
                PersistentData.Companion.setString(context, KEY_ONBOARDING_VERSION_SHOWN, onboardingFirstVersionShown);
                if (onBoardingState == OnBoardingState.INSTALLED) {
                    PersistentData.Companion.setString(context, KEY_ONBOARDING_FIRST_VERSION_SHOWN,
                            !isFirstInstall(context) ? "<" + onboardingFirstVersionShown : onboardingFirstVersionShown);
                }
            }
        }
        // Logs the state at debug level on every call, NONE included.
        Log.d("OnBoardingNeeded", "OnBoardingNeeded state: " + onBoardingState.name());
        return onBoardingState;
    }

    public static void requestContact(Context context, boolean isSubscription) {
        // Configure default values
        String defaultEmailReceiver = "";
        String aliases = "";
        if (context != null && UEMaster.isInitialized()) {
            UEConfig mainConfig = UEMaster.getMaster(context).getmConfig();
            if (mainConfig != null) {
                UEUsuarioContactoConfig usuarioContactoConfig = mainConfig.getUsuarioContactoConfig();
                if (usuarioContactoConfig != null) {
                    String appName = context.getString(R.string.app_name) + " Android";
                    defaultEmailReceiver = usuarioContactoConfig.getEquipoMoviles();
                    defaultEmailReceiver = isSubscription ? usuarioContactoConfig.getAtencionCliente() : defaultEmailReceiver;
                    aliases = usuarioContactoConfig.getAtencionClienteCC();
                    UEUtils.Companion.mailTo(context,
                            TextUtils.isEmpty(defaultEmailReceiver) ? "" : defaultEmailReceiver,
                            aliases,
                            appName,
                            PurchaseManager.get(context).getAppSubscription(),
                            PurchaseManager.get(context).getWebSubscription()
                    );
                }
            }
        }
    }

    public static Spanned getDateFormat(Context context) {
        // Formats the current time with full weekday and month names in the default locale.
        // Without a context, or on failure, the raw date text is used. The final text is parsed as
        // HTML, so markup in the string resource is kept.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy - HH:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String currentDate = simpleDateFormat.format(calendar.getTime());
        String fullFormatDate;
        if (context != null) {
            try {
                // The pattern ends with "HH:mm", which is five characters. Splitting there
                // separates the date part, whose first letter is uppercased, from the time part.
                int dateTimeSeparatorIndex = currentDate.length() - 5;
                fullFormatDate = context.getString(R.string.ultima_hora_date, currentDate.substring(0, 1).toUpperCase() + currentDate.substring(1, dateTimeSeparatorIndex), currentDate.substring(dateTimeSeparatorIndex));
            } catch (Exception e) {
                Log.d("DATE_FORMAT", "Error date format");
                fullFormatDate = currentDate;
            }
        } else {
            fullFormatDate = currentDate;
        }
        return HtmlCompat.fromHtml(fullFormatDate, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Refresh interval in seconds: 7 × 24 × 60 × 60 = 604,800, one week. updateGeoDFPData converts
     * it to milliseconds.
     */
    private static long GEO_DFP_INTERVAL = 7 * 24 * 60 * 60;
    /**
     * Preference key for the epoch milliseconds of the last successful country fetch.
     */
    private static String GEO_DFP_LAST_TIME = "geo_dfp_last_time";

    public static void updateGeoDFPData(Context context) {
        // Fetches the country again when none is stored or the last fetch is more than a week old.
        // The -1 default time makes a missing value always stale. On success the country code and
        // the time are saved and video ad ids are rewritten; malformed JSON and request errors
        // keep the old values.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String geoDfpCountry = sharedPreferences.getString(GEO_DFP_COUNTRY, "");
        long geoDFPLastTime = sharedPreferences.getLong(GEO_DFP_LAST_TIME, -1);
        long timeNow = new Date().getTime();
        // El intervalo esta en segundos y las marcas de tiempo en milisegundos
        long geoDfpIntervalMs = TimeUnit.SECONDS.toMillis(GEO_DFP_INTERVAL);
        if (geoDfpCountry.isEmpty() || geoDFPLastTime + geoDfpIntervalMs < timeNow) {
            VolleyConnection.Companion.getInstance(context)
                    .createGetRequest("https://www.sports-daily.example/edge-services/user-geo.html", true, new VolleyConnectionListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                sharedPreferences.edit().putString(GEO_DFP_COUNTRY, jsonObject.optString("country_code", "")).apply();
                                sharedPreferences.edit().putLong(GEO_DFP_LAST_TIME, timeNow).apply();
                                updateVideoGeoDFP(context);
                            } catch (JSONException e) {
                                // Malformed JSON is ignored and the stored values stay as they
                                // are.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Do nothing
                            // Use the default
                        }
                    });
        } else {
            // With a fresh cached country, the video ad ids are rewritten straight away.
            if (geoDFPLastTime + geoDfpIntervalMs >= timeNow) {
                updateVideoGeoDFP(context);
            }
        }
    }

    private static void updateVideoGeoDFP(Context context) {
        // Replaces the country entry's original id with its new id in both the video_key config
        // value and the video ads URL. A null entry leaves both unchanged, as does a null value
        // for either one.
        String videoKey = AdHelper.getInstance().getConfigValue("video_key");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String geoDfpCountry = sharedPreferences.getString(GEO_DFP_COUNTRY, "");
        UEAdGeoDFP uea = AdHelper.getInstance().getConfigDFPValue(geoDfpCountry);
        String videoAdUrl = AdHelper.getInstance().getVideoAdsUrl();
        if (uea != null) {
            String newGADId = uea.getNewGamId();
            String oldGADId = uea.getOriginalGamId();
            if (videoKey != null) {
                String videoKeyUpdated = videoKey.replace(oldGADId, newGADId);
                AdHelper.getInstance().setConfigValue("video_key", videoKeyUpdated);
            }
            if (videoAdUrl != null) {
                String videoedUrlUpdated = videoAdUrl.replace(oldGADId, newGADId);
                AdHelper.getInstance().setVideo(videoedUrlUpdated);
            }
        }
    }

    /**
     * Rewrites each item's ad unit id in place, replacing the original id with the country's new
     * one, and returns the same list. Nothing changes when no country is stored or the country has
     * no entry.
     */
    public static List<UEAdItem> updateDFPHuecosListGamId(Context context,List<UEAdItem> uea) {
        String newGADId = "";
        String oldGADId = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String geoDfpCountry = sharedPreferences.getString(GEO_DFP_COUNTRY, "");
        if (!geoDfpCountry.isEmpty()) {
            UEAdGeoDFP ueAdGeoDFP = AdHelper.getInstance().getConfigDFPValue(geoDfpCountry);
            if (ueAdGeoDFP != null) {
                newGADId = ueAdGeoDFP.getNewGamId();
                oldGADId = ueAdGeoDFP.getOriginalGamId();
                for (int i = 0; i < uea.size(); i++) {
                    String newDFPUrlGamId = uea.get(i).getAdUnitId().replace(oldGADId, newGADId);
                    uea.get(i).setAdUnitId(newDFPUrlGamId);
                }

            }
        }
        return uea;
    }

    /**
     * Same rewrite for a single ad unit, which is changed in place and returned.
     */
    public static UEAdUnit updateDFPGamId(Context context,UEAdUnit ua) {
        String newGADId = "";
        String oldGADId = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String geoDfpCountry = sharedPreferences.getString(GEO_DFP_COUNTRY, "");
        if (!geoDfpCountry.isEmpty()) {
            UEAdGeoDFP ueAdGeoDFP = AdHelper.getInstance().getConfigDFPValue(geoDfpCountry);
            if (ueAdGeoDFP != null) {
                newGADId = ueAdGeoDFP.getNewGamId();
                oldGADId = ueAdGeoDFP.getOriginalGamId();
                String newDFPUrlGamId = ua.getAdUnitId().replace(oldGADId, newGADId);
                ua.setAdUnitId(newDFPUrlGamId);
            }
        }
        return ua;
    }

    /**
     * Same rewrite on a string, returned as a new value. The input comes back unchanged when no
     * country entry applies.
     */
    public static String updateDFPGamIdVideo(Context context,String video) {
        String newGADId = "";
        String oldGADId = "";
        String newDFPUrlGamId = video;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String geoDfpCountry = sharedPreferences.getString(GEO_DFP_COUNTRY, "");
        if (!geoDfpCountry.isEmpty()) {
            UEAdGeoDFP ueAdGeoDFP = AdHelper.getInstance().getConfigDFPValue(geoDfpCountry);
            if (ueAdGeoDFP != null) {
                newGADId = ueAdGeoDFP.getNewGamId();
                oldGADId = ueAdGeoDFP.getOriginalGamId();
                newDFPUrlGamId = video.replace(oldGADId, newGADId);
            }
        }
        return newDFPUrlGamId;
    }
}
