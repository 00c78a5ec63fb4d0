/*
 * Parses a security search response into a MisValoresList and builds the search URL for a query.
 * getList adds the "principal" result first and then each entry of "otros valores", every one
 * converted by parseFavoritosItem, which sets its type from the first letter of its code.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresList;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuevoFavoritoParser {

	private static final String TAG = "NuevoFavoritoParser";

    public static MisValoresList getList(String raw_json) {

        MisValoresList misValoresList = new MisValoresList();
        JSONObject principalJson = null;
        JSONArray valoresJson = null;
        JSONObject valorJson = null;
        
        try {

            // A null response or the text "Cadena no encontrada" gives an empty list, while a
            // response without "resultados" makes the chained optJSONObject call throw, which the
            // catch turns into null.
            if (raw_json != null && !raw_json.equals("Cadena no encontrada")) {
                principalJson = new JSONObject(raw_json).optJSONObject("resultados").optJSONObject("principal");
                valoresJson = new JSONObject(raw_json).optJSONObject("resultados").optJSONArray("otros valores");
            } else {
                return misValoresList;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        if (principalJson != null) {
            MisValoresItem principal = parseFavoritosItem(principalJson);
            if (principal != null) {
                misValoresList.add(principal);
            }
        }

        if (valoresJson != null) {

            MisValoresItem misValoresItem = null;

            for (int i = 0; i < valoresJson.length(); i++) {

                try {

                    // getJSONObject throws for an element that is not an object; the catch skips
                    // only that element and the loop continues.
                    valorJson = valoresJson.getJSONObject(i);
                    misValoresItem = parseFavoritosItem(valorJson);

                } catch (JSONException e) {
                    misValoresItem = null;
                    e.printStackTrace();
                }

                if (misValoresItem != null) {
                    misValoresList.add(misValoresItem);
                }

            }

        }

        return misValoresList;

    }

    /**
     * Encodes the query as ISO-8859-1 form data, so "gas natural" becomes "gas+natural" and "ñ"
     * becomes "%F1"; a null query or an encoding error returns null.
     */
    public static String getURLMisValoresList(final String cod_busqueda){
        String toret = null;
        try {
            String codBusquedaEncode = URLEncoder.encode(cod_busqueda, "ISO8859-1");
            if (codBusquedaEncode != null) {
                toret = "http://app2.quotes.example/cotizaciones/cotizacionesiphone/buscar.html?busqueda=" + codBusquedaEncode;
            }
        } catch (Exception e) {
        }
        return toret;
    }
    
    private static MisValoresItem parseFavoritosItem(JSONObject jsonObject){
        
        if(jsonObject == null){
            return null;
        }

        String codigo = jsonObject.optString("codigo");
        String nombre = jsonObject.optString("nombre");
        int type = 0;
        // The type depends only on the first character: "I" means an index and anything else a
        // valor. An entry with an empty codigo is skipped.
        if (codigo.length() == 0) {
            return null;
        }
        if (codigo.substring(0, 1).equals("I")) {
            type = MisValoresItem.TYPE_ELEMENT_INDICE;
        } else {
            type = MisValoresItem.TYPE_ELEMENT_VALOR;
        }

        // The code is passed through unchanged, and the check is case-sensitive, so a code
        // starting with a lowercase "i" is typed as a valor.
        return new MisValoresItem(codigo, nombre, type);

    }
    
}
