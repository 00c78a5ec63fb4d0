package com.ue.projects.framework.ueregistro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.model.UEResponse;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers of the registration screens: portal domain and name, legal dialogs, error dialogs and
 * the country and province lists.
 *
 * Country and province lists are the JSON arrays in the strings ue_registro_paises_json and
 * ue_registro_provincias_json: [{"codigo": "ES", "nombre": "España"}, ...].
 */
public class UtilUERegistro {

    private static final String PREFS = "ue_registro";
    private static final String KEY_FORCE_TAB_LOGIN = "force_tab_login";

    private UtilUERegistro() {
    }

    /** Base of the registration URLs (scheme and host, no trailing slash); the string ue_registro_dominio_portal. */
    public static String obtenerDominioPortal() {
        return UERegistroManager.getInstance().getDominioPortal();
    }

    /** The string ue_registro_nombre_portal. */
    public static String obtenerNombrePortal() {
        return UERegistroManager.getInstance().getNombrePortal();
    }

    // ---- flags --------------------------------------------------------------------------------

    /** Asks the tabs screen to show the login tab the next time it is shown. */
    public static void saveForceTabLogin(Context context, boolean force) {
        if (context == null) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_FORCE_TAB_LOGIN, force).apply();
    }

    /** Reads and clears the flag saved by saveForceTabLogin. */
    public static boolean consumeForceTabLogin(Context context) {
        if (context == null) return false;
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean force = p.getBoolean(KEY_FORCE_TAB_LOGIN, false);
        if (force) p.edit().remove(KEY_FORCE_TAB_LOGIN).apply();
        return force;
    }

    // ---- answers and dialogs ------------------------------------------------------------------

    /** The answer itself, or an "ERR" answer standing for a missing or unreadable one. */
    public static UEResponse getRespuestaIfNotExists(UEResponse respuesta, Context context) {
        return respuesta != null ? respuesta : new UEResponse(UEResponse.STATUS_ERR, null, null);
    }

    public static void showErrorDialog(Context context, String title, String message) {
        if (context == null) return;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showGenericError(Context context) {
        if (context == null) return;
        showErrorDialog(context, context.getString(R.string.ue_registro_error_title),
                context.getString(R.string.ue_registro_error_generico));
    }

    /** A dialog whose button closes it and then runs the listener. */
    public static void showRegistroDialog(Context context, String title, String message, String button,
                                          View.OnClickListener listener) {
        if (context == null) return;
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .create();
        dialog.show();
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            });
        }
    }

    public static void openPrivacyDialog(RegistroActivity activity) {
        openLegalDialog(activity, R.string.ue_registro_legal_privacidad, R.string.ue_registro_url_privacidad);
    }

    public static void openTermYCondDialog(RegistroActivity activity) {
        openLegalDialog(activity, R.string.ue_registro_legal_terminos, R.string.ue_registro_url_terminos);
    }

    public static void openCookiesDialog(RegistroActivity activity) {
        openLegalDialog(activity, R.string.ue_registro_legal_cookies, R.string.ue_registro_url_cookies);
    }

    private static void openLegalDialog(RegistroActivity activity, int title, int url) {
        if (activity == null || activity.isFinishing()) return;
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(activity.getString(url));
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Fills the legal summary (view legal_text, when the layout has it) with links that open the
     * privacy, terms and cookies dialogs.
     */
    public static void configuraBotonesLegal(RegistroActivity activity, View view) {
        if (activity == null || view == null) return;
        View found = view.findViewById(R.id.legal_text);
        if (!(found instanceof TextView)) return;
        TextView legal = (TextView) found;
        CharSequence html = Html.fromHtml(activity.getString(R.string.ue_registro_legal_resumen));
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        for (final URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    switch (span.getURL()) {
                        case "http://terms":
                            openTermYCondDialog(activity);
                            break;
                        case "http://cookies":
                            openCookiesDialog(activity);
                            break;
                        default:
                            openPrivacyDialog(activity);
                            break;
                    }
                }
            }, start, end, flags);
        }
        legal.setText(builder);
        legal.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Makes the portal logo at the foot of a registration screen (view ue_registro_logo_pie, when
     * the layout has one) fully visible.
     */
    public static void iluminarLogoPieFragment(View view) {
        if (view == null) return;
        View logo = view.findViewById(R.id.ue_registro_logo_pie);
        if (logo != null) {
            logo.setAlpha(1f);
            logo.setVisibility(View.VISIBLE);
        }
    }

    // ---- lists --------------------------------------------------------------------------------

    public static JSONArray obtenerPaises(Context context) {
        return readList(context, R.string.ue_registro_paises_json);
    }

    public static JSONArray obtenerProvincias(Context context) {
        return readList(context, R.string.ue_registro_provincias_json);
    }

    private static JSONArray readList(Context context, int res) {
        if (context == null) return new JSONArray();
        try {
            return new JSONArray(context.getString(res));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
