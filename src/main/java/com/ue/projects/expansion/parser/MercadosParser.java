/*
 * Parses the highlighted market indices under "indices"."destacados" into a list of MercadosItem,
 * one per object entry, each carrying name, codes, time, quote, percentage change, detail URL and
 * upper-cased market name. The two numbers are read with a comma-decimal format only, with no
 * point-decimal fallback.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.mercados.MercadosItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MercadosParser {

	/**
	 * Returns null when raw_json is not a JSON object, and an empty list when "indices" or
	 * "destacados" is absent; array elements that are not objects are skipped.
	 */
	public static ArrayList<MercadosItem> getMercadosList(String raw_json) {

		JSONObject json = null, indicesJson = null;
		try {
			json = new JSONObject(raw_json);
			indicesJson = json.optJSONObject("indices");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		ArrayList<MercadosItem> mercadosList = new ArrayList<MercadosItem>();

		if (indicesJson != null) {

			JSONArray destacadosJson = indicesJson.optJSONArray("destacados");
			JSONObject destacadoJson = null;
			MercadosItem mercadosItem = null;

			if (destacadosJson != null) {

				for (int i = 0; i < destacadosJson.length(); i++) {

					destacadoJson = destacadosJson.optJSONObject(i);

					if (destacadoJson != null) {

						mercadosItem = parseMercadosItem(destacadoJson);

						if (mercadosItem != null) {
							mercadosList.add(mercadosItem);
						}

					}

				}

			}

		}

		return mercadosList;

	}

    private static MercadosItem parseMercadosItem(JSONObject jsonObject){

        if(jsonObject == null){
            return null;
        }

        // Parseo del JSONObject y creacion del objeto
        String nombreJson = jsonObject.optString("nombre");
        String nombre_cortoJson = jsonObject.optString("nombre_corto");
        String cod_indiceJson = jsonObject.optString("cod_indice");
        String cod_instrumentoJson = jsonObject.optString("cod_instrumento");
        String horaJson = jsonObject.optString("hora");
        String cotizacionJson = jsonObject.optString("cotizacion");
        String cambioPorcentualJson = jsonObject.optString("cambio_porcentual");
        String urlJson = jsonObject.optString("url_ficha");
        JSONObject mercado = jsonObject.optJSONObject("mercado");
        // Defaults to an empty string so the toUpperCase call below never runs on null when
        // "mercado" is missing.
        String mercado_nombre_json = "";
        if (mercado != null) {
            mercado_nombre_json = mercado.optString("nombre");
        }


        // Parseo de numeros
        DecimalFormatSymbols formatSymbol = new DecimalFormatSymbols();
        formatSymbol.setDecimalSeparator(',');
        formatSymbol.setGroupingSeparator('.');
        DecimalFormat mNumberFormat = new DecimalFormat();
        mNumberFormat.setDecimalFormatSymbols(formatSymbol);

        double cotizacion = Double.NaN;
        double cambioPorcentual = Double.NaN;

        try {

            // The '+' is removed because the format has no positive prefix; "+12.345,6" becomes
            // 12345.6. Both values share one try, so a failed cotizacion also leaves
            // cambioPorcentual as NaN.
            cotizacion = mNumberFormat.parse(cotizacionJson.replace("+", "")).doubleValue();
            cambioPorcentual = mNumberFormat.parse(cambioPorcentualJson.replace("+", "")).doubleValue();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The item is built even when both numbers stayed NaN, so a bad quote never removes an
        // index from the list.
        MercadosItem mercadosItem = new MercadosItem();
        mercadosItem.setNombre(nombreJson);
        mercadosItem.setNombreCorto(nombre_cortoJson);
        mercadosItem.setCodigoIndice(cod_indiceJson);
        mercadosItem.setCodigoInstrumento(cod_instrumentoJson);
        mercadosItem.setHora(horaJson);
        mercadosItem.setCotizacion(cotizacion);
        mercadosItem.setCambioPorcentual(cambioPorcentual);
        // Upper-cased with the default locale, e.g. "Europa" becomes "EUROPA".
        mercadosItem.setNombreMercado(mercado_nombre_json.toUpperCase());
        mercadosItem.setUrl_ficha(urlJson);

        return mercadosItem;

    }

}
