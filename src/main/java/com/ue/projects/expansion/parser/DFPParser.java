/*
 * Downloads the ad-section configuration from the address held by the current edition in UEMaster
 * and builds a SeccionesMap from section id to ad unit. getSeccionesMap fetches the raw text with
 * getJSONFromUrlURLConnection, parses it as an object and passes its "secciones" array to
 * parseSectionList, which calls parseSeccion for each element. Network failures and malformed JSON
 * both surface as null, while a document without "secciones" gives an empty map. The download runs
 * synchronously, so this cannot be called on Android's main thread.
 */
package com.ue.projects.expansion.parser;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ue.projects.expansion.datatypes.dfp.Seccion;
import com.ue.projects.expansion.datatypes.dfp.SeccionesMap;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class DFPParser {

    private static String getJSONFromUrlURLConnection(String url) {
        String jsonData = null;
        InputStreamReader in;
        BufferedInputStream buf;
        try {
            URL urlobj = new URL(url);
            // The connection bypasses any configured proxy and is wrapped for performance
            // monitoring. The cast assumes an HTTP or HTTPS address.
            HttpURLConnection urlConnection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection
                    .instrument(urlobj.openConnection(Proxy.NO_PROXY));
            try {
                urlConnection.connect();
                // If connecting or opening the stream fails, the connection is released before
                // rethrowing, so the outer catch returns null.
                buf = new BufferedInputStream(urlConnection.getInputStream());
            } catch (Exception e) {
                urlConnection.disconnect();
                throw e;
            }

            try {
                in = new InputStreamReader(buf, "ISO8859-1");
                BufferedReader theBufferedReader = new BufferedReader(in, 8);
                StringBuilder content = new StringBuilder();

                char[] buffer = new char[4096];

                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = theBufferedReader.read(buffer)) > 0)
                    content.append(buffer, 0, n);

                buf.close();
                jsonData = content.toString();
            } catch (Exception e) {
                // jsonData is assigned only after a complete read, so a failure while reading
                // returns null.
                return jsonData;
            } finally {
                // Cerrar el stream y urlConnection aqui
                buf.close();
                // The stream may already have been closed at the end of the read; closing a
                // BufferedInputStream a second time has no effect.
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonData;
    }

    public static SeccionesMap getSeccionesMap(Context context) {
        // Llega el JSON
        String json = getJSONFromUrlURLConnection(UEMaster.getMaster(context).getEdition().getUrlDfp());

        SeccionesMap seccionesMap = null;

        // Consigo el objeto JSON
        JSONObject dfpListJSON = null;
        try {
            // A null json from a failed download makes this constructor throw, so it lands in the
            // catch and returns null.
            JSONObject mainObject = new JSONObject(json);
            dfpListJSON = mainObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        seccionesMap = new SeccionesMap();

        JSONArray seccionJSONArray = dfpListJSON.optJSONArray("secciones");

        if (seccionJSONArray != null)
            seccionesMap = parseSectionList(seccionJSONArray);

        return seccionesMap;
    }

    private static SeccionesMap parseSectionList(JSONArray jsonArray) {
        SeccionesMap seccionesMap;
        JSONObject elem;

        int i;
        final int len = jsonArray.length();

        Seccion seccion;

        seccionesMap = new SeccionesMap();
        for (i = 0; i < len; i++) {
            elem = jsonArray.optJSONObject(i);
            // Elements that are not JSON objects are skipped; each remaining section contributes
            // its id as key and its Android ad unit as value.
            if (elem != null) {
                seccion = parseSeccion(elem);
                seccionesMap.addSeccion(seccion.getId(), seccion.getPublicidadDfp());
            }
        }

        return seccionesMap;
    }

    private static Seccion parseSeccion(JSONObject jsonItem) {
        String id, nombre, publicidadDfp;

        id = jsonItem.optString("id");
        nombre = jsonItem.optString("nombre");
        publicidadDfp = jsonItem.optString("publicidad_android_dfp");

        Seccion seccion = new Seccion();
        seccion.setId(id);
        seccion.setNombre(nombre);
        seccion.setPublicidadDfp(publicidadDfp);

        return seccion;
    }
}
