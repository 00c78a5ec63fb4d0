package com.ue.projects.expansion.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Clase helper usada para
 * almacenar cierto número de ID's de notificaciones
 * recibidos
 */
public class NotificacionesCache {

    /**
     * Every method uses this one file. Notification ids and URL entries therefore share it and
     * count together toward the size limit.
     */
    private static final String NOMBRE_PREFERENCIAS_NOTIFICACIONES_EXPANSION = "notificacionesexpansionsharedpreferences";
    /**
     * Eviction starts once more than 20 entries exist. From 21 entries on, each put adds one key
     * and removes the oldest, so the file stays at about 21.
     */
    private static final int TAMANIO_MAXIMO_ID = 20;
    private static NotificacionesCache notificacionesCache;

    /**
     * Singleton de la clase cache
     *
     * @return Singleton de NotificacionesCache
     */
    public static NotificacionesCache getInstance() {
        // instancia de clase
        if (notificacionesCache == null) {
            // The instance keeps no fields of its own. All data lives in SharedPreferences.
            notificacionesCache = new NotificacionesCache();
        }
        // retornar instancia de clase
        return notificacionesCache;
    }

    /*************************************
     ///////// Notification ID's ////////
     ///////////////////////////////////
     ************************************/

    /**
     * Agrega el ID de la notificación al número máximo de ID's almacenados
     *
     * @param idNotificacion Id de notificación
     * @param context        Context
     */
    @SuppressWarnings("ConstantConditions")
    public void putIdNotification(final Context context, final String idNotificacion) {
        // validar el valor recibido
        if (context == null) return;
        // obteniendo preferencias para agregar el id
        SharedPreferences sp = context.getSharedPreferences(NOMBRE_PREFERENCIAS_NOTIFICACIONES_EXPANSION, Context.MODE_PRIVATE);
        String firstKey = null;

        try {
            // obtener todos los datos de preferencias
            Map<String, ?> allPrefs = sp.getAll();

            // validar el número de items acumulados
            if (allPrefs != null && allPrefs.size() > TAMANIO_MAXIMO_ID) {
                // obteniendo la key más antigua. Each id keeps the time it was stored as its
                // value; entries without one (urls, ids of older versions) count as older.
                long masAntigua = Long.MAX_VALUE;
                for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                    long guardada = entry.getValue() instanceof Long ? (Long) entry.getValue() : 0;
                    if (guardada < masAntigua) {
                        masAntigua = guardada;
                        firstKey = entry.getKey();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // almacenando dato
        SharedPreferences.Editor editor = sp.edit();
        // The id is the key and the time it was stored the value. containIdNotificacion looks
        // only at the key.
        editor.putLong(idNotificacion, System.currentTimeMillis());
        if (firstKey != null) {
            editor.remove(firstKey);
        }
        // apply() writes to disk asynchronously, but the in-memory map changes at once, so an
        // immediate containIdNotificacion already sees the id.
        editor.apply();
    }

    /**
     * Comprueba si el número de notificación esta contenido
     * o ya fue recibido
     *
     * @param context        Context
     * @param idNotificacion Id de notificación
     */
    @SuppressWarnings("ConstantConditions")
    public boolean containIdNotificacion(final Context context, final String idNotificacion) {
        // validar el valor recibido
        if (context == null) return false;

        // obteniendo preferencias
        SharedPreferences sp = context.getSharedPreferences(NOMBRE_PREFERENCIAS_NOTIFICACIONES_EXPANSION, Context.MODE_PRIVATE);

        try {
            // obtener todos los datos de preferencias
            Map<String, ?> allPrefs = sp.getAll();

            // comprobar si contiene el id
            if (allPrefs != null)
                return allPrefs.containsKey(idNotificacion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null context or a read error counts as not yet received.
        return false;
    }

    /********************************
     //////// además... ///////////
     ///////////////////////////////
     ********************************/

    private static SharedPreferences getNotificationsPreferences(Context context) {
        if (context == null)
            return null;
        return context.getSharedPreferences(NOMBRE_PREFERENCIAS_NOTIFICACIONES_EXPANSION, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getIdsNotificationsPreferences(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences(NOMBRE_PREFERENCIAS_NOTIFICACIONES_EXPANSION, Context.MODE_PRIVATE);
    }

    /**
     * Almacena la url de la notificación
     * relacionada con un id de Notificacion
     *
     * @param urlNotificacion String indicando url de notificación
     * @param idNotificacion  Id de la notificación
     */
    public void putUrlNotification(Context context, final String urlNotificacion, final String idNotificacion) {
        // A null context gives null preferences. The resulting exception is caught, so nothing is
        // stored.
        SharedPreferences sp = getNotificationsPreferences(context);
        try {
            SharedPreferences.Editor ed = sp.edit();
            // The URL is the key and the notification id the value, the reverse of
            // putIdNotification.
            ed.putString(urlNotificacion, idNotificacion);
            ed.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtiene el id de notificación asociado a una url
     *
     * @param urlNotification String indicando url de notificación
     * @return Id asociado a la url, vacío si no existe
     */

    public String containUrlNotificacion(Context context, final String urlNotification) {
        SharedPreferences sp = getNotificationsPreferences(context);
        String idServer = null;
        try {
            // Returns "" for an unknown URL, and null when the context is null, because the
            // exception is caught.
            idServer = sp.getString(urlNotification, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idServer;
    }

    /**
     * Elimina una url de la notificacion
     *
     * @param urlNotification String indicando url de notificación
     */

    public void deleteUrlNotificacion(Context context, final String urlNotification) {
        SharedPreferences sp = getNotificationsPreferences(context);
        try {
            SharedPreferences.Editor ed = sp.edit();
            // Removes only the URL entry. An id stored by putIdNotification stays.
            ed.remove(urlNotification);
            ed.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIdNotificacionCached(Context context) {
        SharedPreferences sp = getIdsNotificationsPreferences(context);
        // "EMPTY" comes back only when reading fails, for example with a null context. Otherwise
        // the result is the map's text, such as "{123=1765886400000}" (id and time stored).
        String urls = "EMPTY";
        try {
            urls = sp.getAll().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }

}
