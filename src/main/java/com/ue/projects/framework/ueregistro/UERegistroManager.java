package com.ue.projects.framework.ueregistro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyJSONObjectConnectionListener;
import com.ue.projects.framework.library.R;
import com.ue.projects.framework.ueregistro.conectividad.interfaces.ConnectionsResponseJSONInterface;
import com.ue.projects.framework.ueregistro.conectividad.interfaces.ConnectionsResponseStringInterface;
import com.ue.projects.framework.ueregistro.listener.OnLogoutInterface;
import com.ue.projects.framework.ueregistro.listener.OnRegistroEventListener;
import com.ue.projects.framework.ueregistro.model.UEResponse;
import com.ue.projects.framework.ueregistro.utils.UtilParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's session: kept in the SharedPreferences file "ue_registro" (logged-in flag, token, nil,
 * personal data, web subscriptions) and the portal codes the registration screens send.
 *
 * The session is written from a login answer (guardarSesion), see UtilParser for the envelope:
 * data = {"nil": "123", "datosPersonales": {"nombre", "apellido1", "nick", "email", "sexo", "edad", "hid"},
 *         "suscripciones": [{"id": "idProductoWeb", "metodoPago": "google"|"apple"|...}]}
 */
public class UERegistroManager {

    private static final String PREFS = "ue_registro";
    private static final String KEY_LOGADO = "logado";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NIL = "nil";
    private static final String KEY_DATOS = "datos_personales";
    private static final String KEY_SUSCRIPCIONES = "suscripciones";
    private static final String KEY_COD_PORTAL = "cod_portal";
    private static final String KEY_COD_CSP = "cod_csp";
    private static final String KEY_PREMIUM_IDS = "premium_web_ids";
    private static final String KEY_CONSENTLESS_IDS = "consentless_web_ids";

    private static UERegistroManager instance;

    private Context appContext;
    private String codPortal = "";
    private String codCSP = "";
    private String dominioPortal = "";
    private String nombrePortal = "";

    private static final OnRegistroEventListener NO_EVENTS = new OnRegistroEventListener() {
        @Override public void onEvent(String event) { }
        @Override public void onEventCreateAccountOpened() { }
        @Override public void onEventCreateAccountClicked() { }
        @Override public void onEventCreateAccountBackToLoginClicked() { }
        @Override public void onEventRegistered() { }
        @Override public void onEventLoginPasswordOpened() { }
        @Override public void onEventLoginPasswordInitSessionClicked() { }
    };
    private OnRegistroEventListener registroEventInterface = NO_EVENTS;

    private final ConnectionDataInterface connectionDataInterface = new VolleyDataConnection();

    private final DataInterface dataInterface = () ->
            appContext != null ? appContext.getString(R.string.ue_registro_id_servicio_datos_adicionales) : "";

    public static synchronized UERegistroManager getInstance() {
        if (instance == null) {
            instance = new UERegistroManager();
        }
        return instance;
    }

    private UERegistroManager() {
    }

    /** Requests the registration screens send; answers arrive on the main thread. */
    public interface ConnectionDataInterface {
        void getStringRequest(String url, boolean cache, ConnectionsResponseStringInterface listener);

        void postJSONRequest(String url, JSONObject body, boolean cache, ConnectionsResponseJSONInterface listener);
    }

    /** Configuration of the optional registration data (birth date and gender). */
    public interface DataInterface {
        /** Empty when the portal asks no additional data. */
        String getIdServiceAditionalData();
    }

    // ---- configuration --------------------------------------------------------------------

    private SharedPreferences prefs(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SharedPreferences p = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            codPortal = p.getString(KEY_COD_PORTAL, "");
            codCSP = p.getString(KEY_COD_CSP, "");
            dominioPortal = appContext.getString(R.string.ue_registro_dominio_portal);
            nombrePortal = appContext.getString(R.string.ue_registro_nombre_portal);
        }
        Context c = context != null ? context : appContext;
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the portal configuration the app puts in the registration intent
     * (Utils.addParamsRegisterIntent): portal and CSP codes, web product ids that give premium and
     * those that give consent-less access. Extras that are absent leave the stored values.
     */
    public void configurar(Context context, Intent intent) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (intent != null) {
            String portal = intent.getStringExtra("extra_registro_codigo_portal");
            if (portal != null) {
                codPortal = portal;
                editor.putString(KEY_COD_PORTAL, portal);
            }
            String csp = intent.getStringExtra("extra_registro_csp");
            if (csp != null) {
                codCSP = csp;
                editor.putString(KEY_COD_CSP, csp);
            }
            if (intent.hasExtra("extra_premium_suscripcion_web")) {
                editor.putStringSet(KEY_PREMIUM_IDS, toSet(intent.getStringArrayListExtra("extra_premium_suscripcion_web")));
            }
            if (intent.hasExtra("extra_consentless_suscripcion_web")) {
                editor.putStringSet(KEY_CONSENTLESS_IDS, toSet(intent.getStringArrayListExtra("extra_consentless_suscripcion_web")));
            }
        }
        editor.apply();
    }

    private static Set<String> toSet(Iterable<String> values) {
        Set<String> set = new HashSet<>();
        if (values != null) {
            for (String v : values) {
                if (v != null) set.add(v);
            }
        }
        return set;
    }

    public String getCodPortal() {
        return codPortal;
    }

    public String getCodCSP() {
        return codCSP;
    }

    /** Base of the registration URLs (scheme and host, no trailing slash); empty until a screen used the manager. */
    public String getDominioPortal() {
        return dominioPortal;
    }

    public String getNombrePortal() {
        return nombrePortal;
    }

    public OnRegistroEventListener getRegistroEventInterface() {
        return registroEventInterface;
    }

    /** A null listener restores the one that records nothing. */
    public void setRegistroEventInterface(OnRegistroEventListener listener) {
        registroEventInterface = listener != null ? listener : NO_EVENTS;
    }

    public ConnectionDataInterface getConnectionDataInterface() {
        return connectionDataInterface;
    }

    public DataInterface getDataInterface() {
        return dataInterface;
    }

    /** True when the host activity can sign in with Google (it implements GoogleSignInInterface). */
    public boolean isEnableSocialLogin(Context context) {
        return context instanceof com.ue.projects.framework.ueregistro.listener.GoogleSignInInterface;
    }

    // ---- session ----------------------------------------------------------------------------

    public boolean isUsuarioLogado(Context context) {
        if (context == null && appContext == null) return false;
        SharedPreferences p = prefs(context);
        return p.getBoolean(KEY_LOGADO, false) && !TextUtils.isEmpty(p.getString(KEY_TOKEN, null));
    }

    /** A value of the logged-in user's personal data (nombre, apellido1, nick, email, sexo, edad, hid...); null when unknown. */
    public String getDatoPersonalUsuario(Context context, String key) {
        if (key == null || !isUsuarioLogado(context)) return null;
        JSONObject datos = readObject(prefs(context).getString(KEY_DATOS, null));
        if (datos == null || datos.isNull(key)) return null;
        String value = datos.optString(key, null);
        return TextUtils.isEmpty(value) ? null : value;
    }

    public String getNilLogin(Context context) {
        if (!isUsuarioLogado(context)) return null;
        return prefs(context).getString(KEY_NIL, null);
    }

    public String getEdadLogin(Context context) {
        return getDatoPersonalUsuario(context, "edad");
    }

    /** The token of the session; the one saved after a registration until the user logs in. */
    public String getTokenLogin(Context context) {
        if (context == null && appContext == null) return "";
        return prefs(context).getString(KEY_TOKEN, "");
    }

    public void saveToken(Context context, String token) {
        if (context == null && appContext == null) return;
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * Stores a successful login answer: the token, nil, personal data and web subscriptions, and
     * marks the user logged in. False when the answer has no token.
     */
    public boolean guardarSesion(Context context, UEResponse response) {
        if (response == null || TextUtils.isEmpty(response.getToken())) return false;
        JSONObject data = response.getData() != null ? response.getData() : new JSONObject();
        JSONObject datos = data.optJSONObject("datosPersonales");
        JSONArray suscripciones = data.optJSONArray("suscripciones");
        prefs(context).edit()
                .putBoolean(KEY_LOGADO, true)
                .putString(KEY_TOKEN, response.getToken())
                .putString(KEY_NIL, data.isNull("nil") ? null : data.optString("nil", null))
                .putString(KEY_DATOS, datos != null ? datos.toString() : "{}")
                .putString(KEY_SUSCRIPCIONES, suscripciones != null ? suscripciones.toString() : "[]")
                .apply();
        return true;
    }

    public void logoutUsuario(Context context) {
        if (context == null && appContext == null) return;
        prefs(context).edit()
                .remove(KEY_LOGADO)
                .remove(KEY_TOKEN)
                .remove(KEY_NIL)
                .remove(KEY_DATOS)
                .remove(KEY_SUSCRIPCIONES)
                .apply();
    }

    public void logout(Context context, String origin) {
        logout(context, origin, null);
    }

    /**
     * Closes the session on this device; origin says which screen asked (kept for the app's
     * trackers, not sent). The listener is told on the main thread.
     */
    public void logout(Context context, String origin, OnLogoutInterface listener) {
        logoutUsuario(context);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onLogout);
        }
    }

    // ---- web subscriptions ------------------------------------------------------------------

    private JSONObject firstSuscripcion(Context context) {
        if (!isUsuarioLogado(context)) return null;
        JSONArray array = readArray(prefs(context).getString(KEY_SUSCRIPCIONES, null));
        return array != null ? array.optJSONObject(0) : null;
    }

    public String getSuscriptionId(Context context) {
        JSONObject s = firstSuscripcion(context);
        return s != null ? s.optString("id", null) : null;
    }

    public String getSuscriptionMethodPay(Context context) {
        JSONObject s = firstSuscripcion(context);
        return s != null ? s.optString("metodoPago", null) : null;
    }

    /** True when the logged-in user has a web subscription whose product gives premium. */
    public boolean isPremiumWeb(Context context) {
        return hasSuscripcionIn(context, KEY_PREMIUM_IDS);
    }

    /** True when the logged-in user has a web subscription whose product gives consent-less access. */
    public boolean isConsentLessWeb(Context context) {
        return hasSuscripcionIn(context, KEY_CONSENTLESS_IDS);
    }

    private boolean hasSuscripcionIn(Context context, String key) {
        if (!isUsuarioLogado(context)) return false;
        SharedPreferences p = prefs(context);
        Set<String> ids = p.getStringSet(key, null);
        JSONArray array = readArray(p.getString(KEY_SUSCRIPCIONES, null));
        if (ids == null || ids.isEmpty() || array == null) return false;
        for (int i = 0; i < array.length(); i++) {
            JSONObject s = array.optJSONObject(i);
            if (s != null && ids.contains(s.optString("id"))) return true;
        }
        return false;
    }

    /**
     * Asks the server again for the logged-in user's web subscriptions (POST {"token", "portal"}
     * to ue_registro_url_suscripciones; answer data {"suscripciones": [...]}) and stores them.
     */
    public void loadSubscriptions(Context context) {
        if (!isUsuarioLogado(context)) return;
        final Context ctx = appContext;
        JSONObject body = new JSONObject();
        try {
            body.put("token", getTokenLogin(ctx));
            body.put("portal", codPortal);
        } catch (JSONException e) {
            return;
        }
        String url = dominioPortal + ctx.getString(R.string.ue_registro_url_suscripciones);
        connectionDataInterface.postJSONRequest(url, body, false, new ConnectionsResponseJSONInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                UEResponse r = UtilParser.getUeResponse(response.toString());
                if (r != null && r.isOk() && r.getData() != null && isUsuarioLogado(ctx)) {
                    JSONArray s = r.getData().optJSONArray("suscripciones");
                    prefs(ctx).edit().putString(KEY_SUSCRIPCIONES, s != null ? s.toString() : "[]").apply();
                }
            }

            @Override
            public void onError(String error) {
                // The stored subscriptions stay as they were.
            }
        });
    }

    /**
     * Forwarded by activities that started the registration screen: a successful return means
     * the session may have changed, so the web subscriptions are read again.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && isUsuarioLogado(activity)) {
            loadSubscriptions(activity);
        }
    }

    private static JSONObject readObject(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONArray readArray(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- network ----------------------------------------------------------------------------

    private static String describe(VolleyError error) {
        NetworkResponse r = error.networkResponse;
        if (r != null) return "HTTP " + r.statusCode;
        return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    }

    /** Requests through the framework's VolleyConnection; a missing context (no screen has used the manager yet) is an error. */
    private class VolleyDataConnection implements ConnectionDataInterface {

        @Override
        public void getStringRequest(String url, boolean cache, ConnectionsResponseStringInterface listener) {
            if (appContext == null) {
                listener.onError("no context");
                return;
            }
            VolleyConnection.Companion.getInstance(appContext).createGetRequest(url, cache, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String response) {
                    listener.onSuccess(response);
                }

                @Override
                public void onError(VolleyError error) {
                    listener.onError(describe(error));
                }
            });
        }

        @Override
        public void postJSONRequest(String url, JSONObject body, boolean cache, ConnectionsResponseJSONInterface listener) {
            if (appContext == null) {
                listener.onError("no context");
                return;
            }
            VolleyConnection.Companion.getInstance(appContext).createPostRequestWithParameters(url, cache, body,
                    new VolleyJSONObjectConnectionListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            listener.onSuccess(response);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            listener.onError(describe(error));
                        }
                    });
        }
    }
}
