/*
 * Parses the index summary box: it reads the "indice" object from a JSON document and maps it to a
 * MercadosItem. Quotes arrive as strings with a comma decimal and a dot grouping separator and are
 * converted to doubles; any that cannot be parsed stay NaN. Null or empty input, malformed JSON or
 * a missing "indice" object all give null.
 */
package com.ue.projects.expansion.parser;

import android.text.TextUtils;

import com.ue.projects.expansion.datatypes.mercados.MercadosItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class CajetinParser {
    public static MercadosItem getCajetinDatos(String json) {
        // Consigo el objeto JSON
        JSONObject indice = null;


        // With empty input indice stays null, and the method reaches the null return below without
        // throwing.
        if (! TextUtils.isEmpty(json)) {
            try {
                JSONObject mainObject = new JSONObject(json);
                indice = mainObject.optJSONObject("indice");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (indice != null)
            return parseMercadosItem(indice);
        else
            return null;
    }

    private static MercadosItem parseMercadosItem(JSONObject jsonItem) {
        if (jsonItem == null) {
            return null;
        }

        String nombre;
        String nombre_corto;
        String codigo_indice;
        String hora;
        String cotizacion_string;
        String cambio_porcentual_string;
        String url_ficha;

        double cotizacion = Double.NaN;
        double cambio_porcentual = Double.NaN;

        nombre = jsonItem.optString("nombre");
        nombre_corto = jsonItem.optString("nombre_corto");
        codigo_indice = jsonItem.optString("cod_indice");
        hora = jsonItem.optString("hora");
        cotizacion_string = jsonItem.optString("cotizacion");
        cambio_porcentual_string = jsonItem.optString("cambio_porcentual");
        url_ficha = jsonItem.optString("url_ficha");
        JSONObject mercadoJSONObject = jsonItem.optJSONObject("mercado");

        // A missing "mercado" object gives an empty market name rather than null, so the
        // toUpperCase call below never sees null.
        String nombre_mercado = mercadoJSONObject != null ? mercadoJSONObject.optString("nombre") : "";

        // The explicit symbols make "1.234,56" parse as 1234.56 on any device locale.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(otherSymbols);
        try {
            // A leading "+" is stripped first because the default pattern has an empty positive
            // prefix and would not accept it, so "+1,25" becomes 1.25. Both values share one try:
            // if cotizacion fails, cambio_porcentual is never attempted and both stay NaN.
            cotizacion = decimalFormat.parse(cotizacion_string.replace("+", "")).doubleValue();
            cambio_porcentual = decimalFormat.parse(cambio_porcentual_string.replace("+", "")).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MercadosItem mercadosItem = new MercadosItem();
        mercadosItem.setNombre(nombre);
        mercadosItem.setNombreCorto(nombre_corto);
        mercadosItem.setCodigoIndice(codigo_indice);
        mercadosItem.setHora(hora);
        mercadosItem.setCotizacion(cotizacion);
        mercadosItem.setCambioPorcentual(cambio_porcentual);
        // toUpperCase without an argument uses the device's default locale.
        mercadosItem.setNombreMercado(nombre_mercado.toUpperCase());
        mercadosItem.setUrl_ficha(url_ficha);

        return mercadosItem;
    }

}
