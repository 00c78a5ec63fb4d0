/*
 * Builds a detail-page address for an instrument code and turns the "valor.cotizaciones" JSON
 * array into Cotizacion objects. Prices and returns arrive in European number format and are
 * parsed with a DecimalFormat set up for each item.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.mercados.Cotizacion;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UltimasCotizacionesParser {

	/**
	 * The code is inserted as given, without URL encoding.
	 */
	public static String getURLUltimaCotiz(String cod_instrumento) {
		return String.format("http://app2.market-data.example/bolsa/datos/valor_ficha.html?cod=%s", cod_instrumento);
	}

	public static ArrayList<Cotizacion> getUltimaCotizaciones(
			String jsonString) {
		
		try {

			JSONObject json = new JSONObject(jsonString);
			JSONObject valorJSON = json.optJSONObject("valor");
			ArrayList<Cotizacion> cotizaciones = null;
			// A missing "valor" or "cotizaciones" leaves the result null, and an empty array gives
			// an empty list. Entries that are not objects are skipped, because
			// parseUltimaCotizacion returns null for them.
			if(valorJSON != null) {
				JSONArray cotizacionesArray = valorJSON.optJSONArray("cotizaciones");
				
				if(cotizacionesArray != null) {
					cotizaciones = new ArrayList<>();
					
					for(int i = 0; i < cotizacionesArray.length(); i++) {
						JSONObject jsonCotiz = cotizacionesArray.optJSONObject(i);
						Cotizacion c = parseUltimaCotizacion(jsonCotiz);
						if(c != null)
							cotizaciones.add(c);
					}
				}
			}
			
			return cotizaciones;
		
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	private static Cotizacion parseUltimaCotizacion(JSONObject jsonItem) {
		if(jsonItem == null)
			return null;
		
		Cotizacion cotiz = null;

		
		String date = jsonItem.optString("fecha");
		String last = jsonItem.optString("precio");
		String volatility = jsonItem.optString("rentabilidad");
		
		double dLast = Double.NaN;
		double dVolatility = Double.NaN;
		
		// los numeros llegan en formato europeo: la parte decimal separada
		// con una coma y los miles separados con un punto.
		// ejemplo : 1.055,6
		// El numero puede llevar signo (+/-), por ejemplo +18,79 ó -18,79;
		// el signo + se elimina antes de parsear.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// With these symbols "1.055,6" parses as 1055.6, and "+18,79" parses as 18.79 once the
		// plus sign is stripped.
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');

		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalFormatSymbols(symbols);

		

		// If the price fails to parse, both numbers stay NaN, because the return is parsed after
		// it. If only the return fails, just the variation stays NaN. Either way a Cotizacion is
		// still returned.
		try {

			dLast = (decimalFormat.parse(last.replace("+", ""))).doubleValue();
			dVolatility = (decimalFormat.parse(volatility.replace("+", "")))
					.doubleValue();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		cotiz = new Cotizacion();
		cotiz.setDate(date);
		cotiz.setLast(dLast);
		cotiz.setVariation(dVolatility);
		
		
		return cotiz;
	}
}
