package com.ue.projects.expansion.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * Clase helper que contiene métodos para interactuar con las preferencias
 * que contienen los datos de FCM y el servidor Privado
 */
public class FCMServer {

    private static final String TAG = "UE";

    /**
     * Property que indica el id Unico que se le ha asignado al dispositivo.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Nombre la referencia a las Preferencias Compartidas donde se guardan
     * los datos de FCM con los que interactua esta interfaz
     */
    public static final String SHARED_PREFERENCES_FCM_NAME = "expansionPreferencesFCM";

    /*****************************
     ///////// Preferencias //////
     ////////////////////////////
     *****************************/

    /**
     * Obtene las preferencias usadas por FCM
     * de la app que estan guardadas
     * en las preferencias
     *
     * @param context Context
     * @return Preferencias de FCM que contienen el Token
     */
    private static SharedPreferences getFCMPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_FCM_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Obtiene si existe el ID de regisstro de FCM guardado
     * en las preferencias
     *
     * @param context Context
     * @return ID de Registro si exite o no en las preferencias
     */
    public static String getRegistrationId(Context context) {
        // obteniendo preferencias
        final SharedPreferences prefs = getFCMPreferences(context);
        // Null is returned only here. A missing stored ID yields an empty string instead, so
        // callers must check for both.
        if (prefs == null) return null;

        // obteniendo id de preferencias
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An absent key and a stored empty string both end up as "".
        if (TextUtils.isEmpty(registrationId)) {
            Log.d(TAG, "Registration not found.");
            return "";
        }

        Log.d(TAG, "Registration found: " + registrationId);

        // enviando id si fue econtrado
        return registrationId;
    }

    /*****************************
     ///////// REGISTRO //////////
     //// [SERVIDOR PRIVADO] //////
     *****************************/

    /**
     * Hacer el registro de nuevo token de FCM al nuestro servidor Privado
     *
     * @param registrationId FCM ID
     */
    public static void fcmRegister(Context context, final String registrationId) {
        // Registers without a caller callback. On success the ID is still saved and the news
        // subscription still enabled.
        fcmRegister(context, registrationId, null);
    }

    /**
     * Hacer el registro de nuevo token de FCM al nuestro servidor Privado
     *
     * @param registrationId        FCM ID
     * @param privateServerCallBack Interfaz Servidor Privado
     */
    public static void fcmRegister(
            final Context context,
            final String registrationId,
            final PrivateServer.PrivateServerCallBack privateServerCallBack) {

        // The ID is saved only after the private server accepts it, so a failed registration saves
        // no new ID.
        PrivateServer.register(context, registrationId, new PrivateServer.PrivateServerCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.v(TAG, "Registrado en servidor Privado...");

                        // guardando registrationId
                        PrivateServer.setRegistrationId(context, registrationId);
                        // por defecto se activa la suscripción a noticias
                        PrivateServer.toogleNoticiasSuscription(context, true);

                        // The caller is told only after the ID is saved and the news subscription
                        // is enabled.
                        if (privateServerCallBack != null) privateServerCallBack.onSuccess();
                    }

                    @Override
                    public void onError() {
                        if (privateServerCallBack != null) privateServerCallBack.onError();
                    }
                }
        );
    }

    /**
     * Metodo usado para realizar la actualizacion en el servidor Privado
     *
     * @param oldRegistrationId El ID antiguo
     * @param registrationId    El ID nuevo
     */

    public static void fcmUpdate(
            final Context context,
            final String registrationId,
            final String oldRegistrationId
    ) {
        // Without a context nothing is sent to the server and no ID is saved.
        if (context == null) return;
        // realizar update
        PrivateServer.update(
                context,
                oldRegistrationId,
                registrationId,
                transactionCode -> {
                    // Code 0 saves the new ID. Code -3 falls back to a full registration of the
                    // new ID, which also re-enables the news subscription. Any other code is
                    // ignored and saves nothing.
                    if (transactionCode == 0) {
                        Log.v(TAG, "Actualizado en servidor Privado...");
                        // guardando registrationId
                        PrivateServer.setRegistrationId(context, registrationId);
                    } else if (transactionCode == -3) {
                        // registrar de nuevo
                        fcmRegister(context, registrationId);
                    }
                }
        );
    }

}
