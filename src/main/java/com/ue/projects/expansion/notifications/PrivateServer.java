/*
 * Talks to a push subscription web service with JSON POST and GET requests through the shared
 * VolleyConnection instance, and keeps the device's registration id in a private preferences file.
 * register and update send the device token with the app version, app id and OS id, and update is
 * throttled by a timestamp kept in the default preferences. The subscription methods read the
 * token through FCMServer, wrap one service id in a JSON array and post it to the add or remove
 * endpoint. Replies go either through postJSON, which maps the server's codigoAccion to int
 * constants, or through validateResponse, which accepts only OK.
 */
package com.ue.projects.expansion.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyJSONObjectConnectionListener;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrivateServer {
    public static final String NOTIFICACION_NOTICIAS_CATEGORY = "Noticias";
    public static final String NOTIFICACION_OTROS_CATEGORY = "Otros";
    public static final String NOTIFICACION_EQUIPOS_CATEGORY = "Equipos";
    public static final String NOTIFICACION_FUTBOL_CATEGORY = "Fútbol";
    public static final String NOTIFICACION_BALONCESTO_CATEGORY = "Baloncesto";
    public static final String NOTIFICACION_NOTICIAS_ID = "0";
    public static final String NOTIFICACION_OTROS = "-1";
    public static final String NOTIFICACION_EQUIPOS_ID = "-2";
    public static final String NOTIFICACION_MAS_DEPORTES_NAME = "Más deportes";
    public static final String NOTIFICACION_EQUIPOS_NAME = "Selección de equipos";

    /**
     * The request parameters and results
     */
    private static final String NOTIFICATION_TOKEN = "token";
    /**
     * Key pair sent only by update: the token being replaced and its replacement.
     */
    private static final String NOTIFICATION_TOKEN_OLD = "tokenAntiguo";
    private static final String NOTIFICATION_TOKEN_NEW = "tokenNuevo";
    private static final String NOTIFICATION_ID_APP = "idAplicacion";
    private static final String NOTIFICATION_ID_SERVICES = "idsServicios";
    private static final String NOTIFICATION_VERSION_APP = "idVersionAplicacion";
    private static final String NOTIFICATION_ID_OS = "idSistemaOperativo";
    /**
     * Key of the server's status field, whose value is compared against OK and the two error codes
     * below.
     */
    private static final String NOTIFICATION_RESPONSE_CODE = "codigoAccion";
    private static final String NOTIFICATION_RESPONSE_CODE_TOKEN_NOT_EXIST = "ERROR_TOKEN_INEXISTENTE";
    private static final String NOTIFICATION_RESPONSE_CODE_VERSION_APP_NOT_EXIST = "ERROR_VERSION_APLICACION_INEXISTENTE";
    private static final String NOTIFICATION_RESPONSE_CODE_OK = "OK";
    /**
     * Only the presence of this key is checked, by validateResponse, to decide whether to log the
     * server's mensaje.
     */
    private static final String NOTIFICATION_RESPONSE_CODE_ERROR = "error";
    private static final String NOTIFICATION_RESPONSE_MSG = "mensaje";
    /**
     * The return values
     */
    public static final int PRIVATE_SERVER_UPDATE_RESPONSE_OK = 0;
    /**
     * Internal cache
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Written by setRegistrationId next to the id; nothing in this class reads it back.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    // #### URL de acceso a los SERVICIOS WEB de suscripción PRODUCCIÓN

    // Servicio para el dar de alta el dispositivo en Servicio de Suscripción bien en registro en Google o bien por actualización automática del token
    private static final String REGISTRAR_DISPOSITIVO_URL =
            "https://push.notifications.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/registrar_dispositivo";
    // Servicio para modificar el token del dispositivo en registro en Google
    private static final String ACTUALIZAR_TOKEN_DISPOSITIVO_URL =
            "https://push.notifications.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/actualizar_token_dispositivo";
    // Servicio web para darse de alta en una lista de servicios
    private static final String ALTA_SERVICIO_URL =
            "https://push.notifications.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/alta_servicio";
    // Servicio web para darse de baja en una lista de servicios
    private static final String BAJA_SERVICIO_URL =
            "https://push.notifications.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/baja_servicio";
    // Servicio para recuperar los servicios en los que estoy dado de alta
    private static final String SERVICIOS_URL_DISPOSITIVO_URL =
            "https://push.notifications.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/servicios_dispositivo/";

    private static final String NOTIFICATION_ID_APP_VALUE = "4";
    private static final String NOTIFICATION_ID_SO_VALUE_ANDROID = "1";
    private static final String NOTIFICATION_ID_SO_VALUE_HUAWEI = "4";
    private static final String PRIVATE_SERVER_TAG = "PrivateServer";
    /**
     * Key in the default shared preferences, not in the FCM preferences file, holding the epoch
     * milliseconds of the last update request sent.
     */
    public static final String LAST_ACTUALIZA_TOKEN = "last_actualiza_token";

    /**
     * The return values
     */
    public static final int PRIVATE_SERVER_UPDATE_RESPONSE_ERROR_TOKEN_NOT_FOUND = -3;
    /**
     * These codes and PRIVATE_SERVER_UPDATE_RESPONSE_OK are what postJSON passes to listeners for
     * a parsed reply; a network failure is reported as -1, which has no constant.
     */
    public static final int PRIVATE_SERVER_UPDATE_RESPONSE_ERROR_UNKNOWN_VERSION = -4;
    public static final int PRIVATE_SERVER_UPDATE_RESPONSE_ERROR_UNKNOWN_ERROR = -5;
    private static final String TAG = "UE";

    /**
     * Registers the token with the service. callBack gets onSuccess only when the reply's
     * codigoAccion is OK, and onError on a Volley error, on any other reply, or when building the
     * request throws.
     */
    public static void register(final Context context, final String registrationId, final PrivateServerCallBack callBack) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put(NOTIFICATION_VERSION_APP, String.valueOf(Utils.getAppVersionCode(context)));
            jsonRequest.put(NOTIFICATION_TOKEN, registrationId);
            jsonRequest.put(NOTIFICATION_ID_APP, NOTIFICATION_ID_APP_VALUE);

            // The OS id comes from the first of these checks that passes; when neither passes, the
            // request goes out without idSistemaOperativo. The same choice is repeated in every
            // request builder below.
            if (Utils.isGmsAvailable(context))
                jsonRequest.put(NOTIFICATION_ID_OS, NOTIFICATION_ID_SO_VALUE_ANDROID);
            else if (Utils.isHmsAvailable(context))
                jsonRequest.put(NOTIFICATION_ID_OS, NOTIFICATION_ID_SO_VALUE_HUAWEI);

            if (context == null)
                return;

            VolleyConnection volleyConnection = VolleyConnection.Companion.getInstance(context);
            volleyConnection.createPostRequestWithParameters(REGISTRAR_DISPOSITIVO_URL, true, jsonRequest, new VolleyJSONObjectConnectionListener() {

                @Override
                public void onError(VolleyError error) {
                    callBack.onError();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // validateResponse treats a missing codigoAccion as failure, so such a reply
                    // reaches onError.
                    if (validateResponse(jsonObject)) {
                        callBack.onSuccess();
                    } else
                        callBack.onError();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onError();
        }

    }

    /**
     * Reports a token change to the service, but only when the token differs or when at least 24
     * whole hours have passed since the last send; skipped calls never reach listener.
     */
    public static void update(Context context, String oldRegId, String newRegId, PrivateServerInterface listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean tokenChanged = !TextUtils.equals(oldRegId, newRegId);
        long hour = getHoursFromLastUpdate(prefs);
        // Example: with the same token and a last send 23 h 59 min ago, getHoursFromLastUpdate
        // gives 23, so the call returns; at 24 h the request is sent even with an unchanged token.
        if (!tokenChanged && hour < 24) {
            //Actualiza cada 24h aunque venga el mismo token
            return;
        }
        JSONObject jsonRequest = new JSONObject();

        try {
            // getPackageInfo throws when the package is not found; the catch below then only
            // prints the trace, and listener is not called.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            jsonRequest.put(NOTIFICATION_VERSION_APP, String.valueOf(pInfo.versionCode));
            jsonRequest.put(NOTIFICATION_ID_APP, NOTIFICATION_ID_APP_VALUE);

            if (Utils.isGmsAvailable(context))
                jsonRequest.put(NOTIFICATION_ID_OS, NOTIFICATION_ID_SO_VALUE_ANDROID);
            else if (Utils.isHmsAvailable(context))
                jsonRequest.put(NOTIFICATION_ID_OS, NOTIFICATION_ID_SO_VALUE_HUAWEI);

            // Rellenamos el JSON con el registrationId antiguo y nuevo.
            jsonRequest.put(NOTIFICATION_TOKEN_OLD, oldRegId);
            jsonRequest.put(NOTIFICATION_TOKEN_NEW, newRegId);
            Log.d("Token Notification", "update register token: " + newRegId);

            Log.v(TAG, "Actualizando Token en servidor Privado...");

            Calendar cal = Calendar.getInstance();
            // The timestamp is saved before the request is posted, so a request that later fails
            // still starts a new 24-hour window.
            prefs.edit().putLong(LAST_ACTUALIZA_TOKEN, cal.getTimeInMillis()).apply(); //si se envía el token cada 24h
            PrivateServer.postJSON(context, ACTUALIZAR_TOKEN_DISPOSITIVO_URL, jsonRequest, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whole hours since the last recorded send, truncated by TimeUnit, so 90 minutes gives
     * 1. With nothing stored (0) it returns 24, so the first call to update always sends.
     */
    private static long getHoursFromLastUpdate(SharedPreferences prefs) {
        Calendar cal = Calendar.getInstance();
        long currentMillis = cal.getTimeInMillis();
        long lastMillis = prefs.getLong(LAST_ACTUALIZA_TOKEN, 0);
        long diff;
        if (lastMillis > 0) {
            diff = currentMillis - lastMillis;
            return TimeUnit.MILLISECONDS.toHours(diff);
        }
        return 24; //si es 0 actualiza siempre
    }

    /**
     * Returns null for a null context and an empty string when no id is stored; otherwise returns
     * the id saved by setRegistrationId.
     */
    public static String getRegistrationId(Context context) {
        if (context == null) return null;

        SharedPreferences prefs = getFCMPreferences(context);
        if (prefs == null) return "";

        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) return "";

        return registrationId;
    }

    /**
     * Stores the id together with the current app version code in the same private preferences
     * file; apply writes the change asynchronously.
     */
    public static void setRegistrationId(Context context, String registrationId) {
        if (context == null) return;
        SharedPreferences prefs = getFCMPreferences(context);
        if (prefs == null) return;

        int appVersion = Utils.getAppVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Both registration id accessors use this named private file, not the default preferences that
     * hold the update timestamp.
     */
    public static SharedPreferences getFCMPreferences(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("expansionPreferencesFCM", Context.MODE_PRIVATE);
    }

    /**
     * Builds the same request as addServiceSupcription but takes no caller callback, so the
     * outcome is only logged. Nothing is sent when FCMServer returns a null or empty registration
     * id.
     */
    private static void toogleServiceSupcription(final Context context, final boolean bAlta, String listaServicioId) {
        Log.v(PRIVATE_SERVER_TAG, "Añadiendo Suscripciones... ");
        // fcmRegister Id
        String regId = FCMServer.getRegistrationId(context);

        if (regId == null) return;
        if (regId.length() == 0) return;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Preparar el REQUEST.
            JSONObject request = new JSONObject();
            request.put(NOTIFICATION_VERSION_APP, String.valueOf(pInfo.versionCode));
            request.put(NOTIFICATION_TOKEN, regId);
            request.put(NOTIFICATION_ID_APP, NOTIFICATION_ID_APP_VALUE);

            if (Utils.isGmsAvailable(context))
                request.put(NOTIFICATION_ID_OS, NOTIFICATION_ID_SO_VALUE_ANDROID);
            else if (Utils.isHmsAvailable(context))
                request.put(NOTIFICATION_ID_OS, NOTIFICATION_ID_SO_VALUE_HUAWEI);

            // Rellenar la lista de servicios.
            JSONArray lista = new JSONArray();
            // The server takes a list of service ids; this sends a single-element array.
            lista.put(listaServicioId);
            request.put(NOTIFICATION_ID_SERVICES, lista);

            // bAlta selects the add endpoint when true and the remove endpoint otherwise; both
            // carry the same body.
            if (bAlta)
                PrivateServer.postJSON(context, ALTA_SERVICIO_URL, request, responseCode -> {
                    if (responseCode == PRIVATE_SERVER_UPDATE_RESPONSE_OK) {
                        Log.i(PRIVATE_SERVER_TAG, "SUBS ADDED");
                    } else {
                        Log.i(PRIVATE_SERVER_TAG, "SUBS ADDED ERROR");
                    }
                });
            else
                PrivateServer.postJSON(context, BAJA_SERVICIO_URL, request, responseCode -> {
                    if (responseCode == PRIVATE_SERVER_UPDATE_RESPONSE_OK) {
                        Log.i(PRIVATE_SERVER_TAG, "SUBS REMOVED");
                    } else {
                        Log.i(PRIVATE_SERVER_TAG, "SUBS REMOVED ERROR");
                    }
                });
            Log.d(PRIVATE_SERVER_TAG, "toogleServiceSupcription: " + regId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes or unsubscribes the fixed service id passed here, with the result only logged.
     */
    public static void toogleNoticiasSuscription(final Context context, final boolean bAlta) {
        toogleServiceSupcription(context, bAlta,  "56");
    }

    /**
     * callBack.onError fires at once when there is no registration id, and after the reply
     * whenever postJSON maps it to anything other than OK, including -1 for network errors. If
     * building the request throws, or postJSON gets a null context, callBack is not called at all.
     */
    public static void addServiceSupcription(final Context context, final boolean bAlta, final String listaServicioId, final PrivateServerCallBack callBack) {
        Log.v(TAG, "Añadiendo Suscripciones... ");
        // fcmRegister Id
        String regId = FCMServer.getRegistrationId(context);


        if (regId == null || regId.length() == 0) {
            callBack.onError();
            return;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // Preparar el REQUEST.
            JSONObject request = new JSONObject();
            request.put(NOTIFICATION_VERSION_APP, String.valueOf(pInfo.versionCode));
            request.put(NOTIFICATION_TOKEN, regId);
            request.put(NOTIFICATION_ID_APP, NOTIFICATION_ID_APP_VALUE);

            if (Utils.isGmsAvailable(context))
                request.put(NOTIFICATION_ID_OS, NOTIFICATION_ID_SO_VALUE_ANDROID);
            else if (Utils.isHmsAvailable(context))
                request.put(NOTIFICATION_ID_OS, NOTIFICATION_ID_SO_VALUE_HUAWEI);

            // Rellenar la lista de servicios.
            JSONArray lista = new JSONArray();
            lista.put(listaServicioId);
            request.put(NOTIFICATION_ID_SERVICES, lista);

            if (bAlta)
                PrivateServer.postJSON(context, ALTA_SERVICIO_URL, request, responseCode -> {
                    if (responseCode == PRIVATE_SERVER_UPDATE_RESPONSE_OK) {
                        callBack.onSuccess();
                        Log.i(PRIVATE_SERVER_TAG, "SUBS ADDED");
                    } else {
                        callBack.onError();
                        Log.i(PRIVATE_SERVER_TAG, "SUBS ADDED ERROR");
                    }
                });
            else
                PrivateServer.postJSON(context, BAJA_SERVICIO_URL, request, responseCode -> {
                    if (responseCode == PRIVATE_SERVER_UPDATE_RESPONSE_OK) {
                        callBack.onSuccess();
                        Log.i(PRIVATE_SERVER_TAG, "SUBS REMOVED");
                    } else {
                        callBack.onError();
                        Log.i(PRIVATE_SERVER_TAG, "SUBS REMOVED ERROR");
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a GET for the device's current subscriptions, and connectionListener receives the raw
     * response. Without a registration id nothing is sent and connectionListener is never called.
     */
    public static void getSubscriptions(Context context, VolleyConnectionListener connectionListener) {
        String url = getUrlSubscriptions(context);
        if (url == null) return;

        if (context == null) return;
        VolleyConnection volleyConnection = VolleyConnection.Companion.getInstance(context);
        volleyConnection.createGetRequest(url, true, connectionListener);
    }

    /**
     * Appends the registration id to the subscriptions endpoint path, which ends with a slash, and
     * returns null when there is no id.
     */
    public static String getUrlSubscriptions(Context context) {


        String regId = FCMServer.getRegistrationId(context);
        Log.d(TAG, "regId: " + regId);

        if (regId == null || regId.length() == 0) {
            return null;
        }
        return SERVICIOS_URL_DISPOSITIVO_URL + regId;

    }

    /**
     * True only when codigoAccion equals OK. A missing codigoAccion makes getString throw and
     * yields false; any other code also yields false, and the server's mensaje is logged when an
     * error key exists.
     */
    private static boolean validateResponse(JSONObject response) {
        if (response == null) return false;

        try {
            String code = response.getString(NOTIFICATION_RESPONSE_CODE);
            if (code.equals(NOTIFICATION_RESPONSE_CODE_OK))
                return true;
            else if (response.has(NOTIFICATION_RESPONSE_CODE_ERROR)) {
                Log.e(TAG, "PS_GCM: " + response.optString(NOTIFICATION_RESPONSE_MSG, ""));
            }

        } catch (JSONException e) {
            return false;
        }

        return false;
    }

    /**
     * Shared POST helper: listener receives -1 on a Volley error or the mapped code on a reply. A
     * null context returns before any request, and listener is not called.
     */
    private static void postJSON(final Context context, String url, JSONObject jsonRequest, final PrivateServerInterface listener) {
        if (context == null) return;

        VolleyConnection volleyConnection = VolleyConnection.Companion.getInstance(context);
        volleyConnection.createPostRequestWithParameters(url, true, jsonRequest, new VolleyJSONObjectConnectionListener() {
            @Override
            public void onError(VolleyError error) {
                listener.OnResponse(-1);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int result = PrivateServer.validateResponseActualizarToken(jsonObject);
                listener.OnResponse(result);
            }
        });
    }

    /**
     * optString gives an empty string when codigoAccion is missing, which falls to default and
     * maps to the unknown-error code.
     */
    private static int validateResponseActualizarToken(JSONObject response) {
        if (response == null) return PRIVATE_SERVER_UPDATE_RESPONSE_ERROR_UNKNOWN_ERROR;
        switch (response.optString(NOTIFICATION_RESPONSE_CODE)){
            case NOTIFICATION_RESPONSE_CODE_OK:
                return PRIVATE_SERVER_UPDATE_RESPONSE_OK;
            case NOTIFICATION_RESPONSE_CODE_TOKEN_NOT_EXIST:
                return PRIVATE_SERVER_UPDATE_RESPONSE_ERROR_TOKEN_NOT_FOUND;
            case NOTIFICATION_RESPONSE_CODE_VERSION_APP_NOT_EXIST:
                return PRIVATE_SERVER_UPDATE_RESPONSE_ERROR_UNKNOWN_VERSION;
            default:
                Log.e(TAG, "PS_GCM: " + response.optString(NOTIFICATION_RESPONSE_MSG, ""));
                return PRIVATE_SERVER_UPDATE_RESPONSE_ERROR_UNKNOWN_ERROR;
        }
    }

    /**
     * Receives one of the int codes produced by postJSON.
     */
    public interface PrivateServerInterface {
        void OnResponse(int responseCode);
    }

    public interface PrivateServerCallBack {
        void onSuccess();

        void onError();
    }
}
