/*
 * Builds the per-day address of the market-minute JSON feed and turns that feed, a top-level JSON
 * array, into a list of BolsaAlMinutoItem objects. getBolsaAlMinuto parses the array and hands
 * each object element to parseBolsaAlMinuto, which formats the time and copies the other fields.
 * Elements that are not objects, or that lack a "fecha" object, are dropped. A malformed document
 * yields null, while an empty array yields an empty list.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.bolsaminuto.BolsaAlMinutoItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para obtener las actualizaciones de Bolsa al Minuto.
 */
public class BolsaMinutoParser {

    /**
     * Método que construye la url donde se encuentran los ficheros Jsons
     * de bolsa al minuto
     */
    public static String getUrlBolsaAlMinuto(int year, int month, int day) {
        // Locale.US keeps the digits ASCII whatever the device locale. %02d zero-pads month and
        // day, so month 3 and day 7 become "03" and "07". %4d pads a short year with spaces, not
        // zeros.
        return String.format(
                Locale.US,
                "http://cdn.example/cronica_bolsa/%4d/%02d/%02d/cronicas.json",
                year,
                month,
                day
        );
    }

    public static ArrayList<BolsaAlMinutoItem> getBolsaAlMinuto(String json) {
        JSONArray array;

        try {
            // Returning null here rather than an empty list lets callers tell a parse failure from
            // a feed with no entries.
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        ArrayList<BolsaAlMinutoItem> bolsaAlMinutoList = null;
        JSONObject elem;

        int i;
        final int len = array.length();

        bolsaAlMinutoList = new ArrayList<BolsaAlMinutoItem>();
        for (i = 0; i < len; i++) {
            elem = array.optJSONObject(i);
            if (elem != null) {
                BolsaAlMinutoItem item = parseBolsaAlMinuto(elem);
                if (item != null)
                    bolsaAlMinutoList.add(item);
            }
        }

        return bolsaAlMinutoList;
    }

    private static BolsaAlMinutoItem parseBolsaAlMinuto(JSONObject obj) {
        String codigo;
        String fecha = null;
        String titulo;
        String texto;
        String url;
        boolean urgente;

        JSONObject fechaObj;

        fechaObj = obj.optJSONObject("fecha");

        // The time is "HH:mm" built from the integers "hora" and "minuto". optInt gives 0 for a
        // missing key, so hour 9 with no minute becomes "09:00". fecha stays null only when
        // "fecha" is absent or not an object, and such entries are skipped just below.
        if (fechaObj != null)
            fecha = String.format(
                    Locale.getDefault(),
                    "%02d:%02d",
                    fechaObj.optInt("hora"),
                    fechaObj.optInt("minuto")
            );

        // Controlar si la fecha es vacia

        if (fecha == null)
            return null;

        // optString returns "" for missing keys, so none of these text fields is null, and urgente
        // defaults to false.
        codigo = obj.optString("codigo");
        titulo = obj.optString("titulo");
        texto = obj.optString("texto");
        url = obj.optString("url");
        urgente = obj.optBoolean("urgente", false);

        return new BolsaAlMinutoItem(codigo, fecha, titulo, texto, url, urgente);
    }
}
