/*
 * Keeps one shared, in-memory list of notification category graphs, downloaded from a remote JSON
 * and reused until it goes stale. init hands a context and listener to
 * asyncListaServiciosNotificaciones, which registers the listener and then either notifies from
 * the cache or starts a Volley GET whose parsed result is stored with a timestamp and sent to
 * every registered listener. isReady chooses between cache and download.
 */
package com.ue.projects.expansion.database.ajustes;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.parser.ParseDataTask;
import com.ue.projects.expansion.parser.notif.ServiciosNotificacionesParser;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que obtiene, de forma asíncrona, las estructuras de notificaciones agrupadas
 * por categoria desde un JSON remoto y las almacena en un array dentro del gestor
 */

public class ListaServiciosNotificaciones {

    /**
     * Created lazily on the first getInstance call; the cached list and the listeners are shared
     * by all callers through it.
     */
    private static ListaServiciosNotificaciones INSTANCE;
    private List<NotificationGraph> serviciosNotificaciones = new ArrayList<>();
    private List<OnListaServiciosNotificacionesTaskListener> mListeners = new ArrayList<>();
    /**
     * In milliseconds, compared against System.currentTimeMillis; with lastUpdateTime = 1,000 the
     * list stays fresh while the clock reads below 1,000 + REFRESH_TIME.
     */
    private static final long REFRESH_TIME = 604800000L;
    /**
     * Zero until the first successful parse, so isReady is false before any download.
     */
    private long lastUpdateTime;

    private ListaServiciosNotificaciones() {
        // empty
    }

    public static ListaServiciosNotificaciones getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ListaServiciosNotificaciones();
        }
        return INSTANCE;
    }

    /**
     * Inicializacion, a nivel de aplicación, de la lista de categorias / notificaciones donde se subscribe el usuario.
     * @param context   contexto que aporta los parámetros necesarios
     */
    public static void init(Context context, OnListaServiciosNotificacionesTaskListener callback) {
        // A null context skips everything: the callback is neither registered nor called.
        if (context != null) {
            getInstance().asyncListaServiciosNotificaciones(context, callback);
        }
    }

    private synchronized void asyncListaServiciosNotificaciones(Context context,
                                                                OnListaServiciosNotificacionesTaskListener callback) {
        // Para evitar cargas de servicios por cada ventana, guardamos las
        // notificaciones en memoria
        mListeners.add(callback);
        if (isReady()) {
            for (OnListaServiciosNotificacionesTaskListener listener : mListeners) {
                listener.onListaServiciosNotificacionesPostExecute(serviciosNotificaciones);
            }
        } else if (context != null) {
            // The cache is empty or stale, so each such call issues its own GET to the URL from
            // getUrlServiciosNotificaciones.
            VolleyConnection.Companion.getInstance(context).createGetRequest(getUrlServiciosNotificaciones(context), true, new VolleyConnectionListener() {
                @Override
                public void onSuccess(final String response) {
                    new ParseDataTask<>(new ParseDataTask.OnParseTaskListener<List<NotificationGraph>>() {
                        @Override
                        public void onFinish(List<NotificationGraph> result) {
                            // Replaces the list even when the parser returns null or an empty
                            // list; isReady then stays false and the next call downloads again.
                            serviciosNotificaciones = result;
                            lastUpdateTime = System.currentTimeMillis();
                            for (OnListaServiciosNotificacionesTaskListener listener : mListeners) {
                                listener.onListaServiciosNotificacionesPostExecute(result);
                            }
                        }

                        @Override
                        public List<NotificationGraph> parseJson(String json) {
                            return ServiciosNotificacionesParser.parseNotificationsGraph(json);
                        }
                    }).executeOnExecutor(response);
                }

                // A failure leaves the list and timestamp untouched and calls no listener, so
                // waiting callers get no result until a later call succeeds.
                @Override
                public void onError(VolleyError volleyError) {
                    // No necesitamos guardar que se produzca un error porque se volvera a intentar descargar cada vez que se pida
                }
            });
        }
    }

    private String getUrlServiciosNotificaciones(Context context) {
        String digitalUrlNotifServices = null;
        if (UEMaster.isInitialized() && UEMaster.getMaster(context).getEdition() != null) {
            digitalUrlNotifServices = UEMaster.getMaster(context).getEdition().getUrlNotifServices();
        }

        // Falls back to the fixed URL when UEMaster is not initialized, has no edition, or the
        // edition's URL is null or empty.
        if (TextUtils.isEmpty(digitalUrlNotifServices)) {
            return "https://cdn.example/notificaciones-servicios/4/servicios.json";
        } else {
            return digitalUrlNotifServices;
        }
    }

    /**
     * Requires a non-null, non-empty list whose last successful update is less than REFRESH_TIME
     * old.
     */
    public boolean isReady() {
        return serviciosNotificaciones != null
                && serviciosNotificaciones.size() > 0
                && lastUpdateTime + REFRESH_TIME > System.currentTimeMillis();
    }

    public void addCallback(OnListaServiciosNotificacionesTaskListener callback) {
        mListeners.add(callback);
    }

    public void removeCallback(OnListaServiciosNotificacionesTaskListener callback) {
        mListeners.remove(callback);
    }

    public interface OnListaServiciosNotificacionesTaskListener {
        public void onListaServiciosNotificacionesPostExecute(List<NotificationGraph> servicios);
    }

    public List<NotificationGraph> getServiciosNotificaciones() {
        return serviciosNotificaciones;
    }

    public void setServiciosNotificaciones(List<NotificationGraph> serviciosNotificaciones) {
        this.serviciosNotificaciones = serviciosNotificaciones;
    }
}
