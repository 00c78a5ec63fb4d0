/*
 * Maps market-data JSON into Valor objects, either a single one under "valor" or a list under
 * "valores", and builds two page addresses from an instrument code. Both entry points pass each
 * object to jsonObject2Valor. That method reads strings with optString, turns numeric fields into
 * doubles via Utils.fromStringToDouble, and attaches historic quotes through parseCotizacion.
 * Malformed JSON gives null, while a missing object still gives a Valor.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.mercados.Cotizacion;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValorParser {

	/**
	 * Returns null only when the text is not valid JSON; a missing "valor" key still yields an
	 * empty Valor from jsonObject2Valor.
	 */
	public static Valor getValor(String jsonString) {
		JSONObject json;
		JSONObject valorJSON;
		try {
			json = new JSONObject(jsonString);
			valorJSON = json.optJSONObject("valor");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject2Valor(valorJSON);
	}

	/**
	 * The code is appended as given, with no encoding.
	 */
	public static String getURLValor(String cod_valor) {
		return "http://app2.market-data.example/bolsa/datos/historico_valor.html?cod=" + cod_valor;
	}

	/**
	 * Accepts both shapes: {"valor":{...}} gives a one-item list, and {"valores":[{"valor":{...}},
	 * ...]} gives one Valor per element, in order.
	 */
	public static ArrayList<Valor> getValores(String jsonString) {

		try {

			JSONObject json = new JSONObject(jsonString);
			JSONArray valoresJSON = json.optJSONArray("valores");

			// escalar o array
			ArrayList<Valor> valores;

			// A missing "valor" here still adds an empty Valor, so the list never comes back empty
			// in this branch.
			if (valoresJSON == null) { // escalar
				valores = new ArrayList<>(1);
				Valor v = jsonObject2Valor(json.optJSONObject("valor"));
				valores.add(v);
			} else { // array
				valores = new ArrayList<>(valoresJSON.length());

				// Recorremos todos los valores parseandolos
				for (int i = 0; i < valoresJSON.length(); i++) {
					// getJSONObject throws for an element that is not an object, so one bad
					// element makes the whole call return null. An element without a "valor"
					// member still gives an empty Valor.
					JSONObject valorItem = valoresJSON.getJSONObject(i);
					Valor v = jsonObject2Valor(valorItem.optJSONObject("valor"));
					valores.add(v);
				}
			}
			return valores;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getURLValores(String cod_valores) {
		return "http://app2.market-data.example/bolsa/datos/valor_ficha.html?cod=" + cod_valores;
	}

	/**
	 * Always returns a new Valor; with a null object no setter runs, so every field keeps whatever
	 * the Valor constructor sets.
	 */
	private static Valor jsonObject2Valor(JSONObject valorObject) {
		Valor v = new Valor();

		// algunos valores que no se esperaba que fuesen null ...
		if (valorObject != null) {

			// optString yields "" for absent keys, so each field is a string from here on.
			String nombre = valorObject.optString("nombre");
			String nombre_corto = valorObject.optString("nombre_corto");
			String cod_instrumento = valorObject.optString("cod_instrumento");

			String cotizacion = valorObject.optString("cotizacion");
			String cambio = valorObject.optString("cambio");
			String cambio_porcentual = valorObject.optString("cambio_porcentual");
			String maximo = valorObject.optString("maximo");
			String minimo = valorObject.optString("minimo");
			// The values under maximo_anyo and minimo_anyo are the ones later passed to
			// setMaximoAnual and setMinimoAnual.
			String maximo_dia = valorObject.optString("maximo_anyo");
			String minimo_dia = valorObject.optString("minimo_anyo");
			String maximo_52s = valorObject.optString("maximo_52s");
			String minimo_52s = valorObject.optString("minimo_52s");
			String hora = valorObject.optString("hora");
			String fecha = valorObject.optString("fecha");
			String porciento_anyo = valorObject.optString("porciento_anyo");
			String capitalizacion_bursatil = valorObject.optString("capitalizacion_bursatil");
			String rentabilidad_dividendo = valorObject.optString("rentabilidad_dividendo");
			String porciento_52s = valorObject.optString("porciento_52s");
			String url_ficha = valorObject.optString("url_ficha");

			// The analyst fields start as "" so they still reach fromStringToDouble and the
			// setters when the block is absent.
			String precio_objetivo = "", recom_analistas = "", potencial = "", recom_ultimo_mes = "";
			JSONObject analisis_fundamental = valorObject.optJSONObject("analisis_fundamental");

			if (analisis_fundamental != null) { // puede no haber analisis fundamental
				precio_objetivo = analisis_fundamental.optString("precio_objetivo");
				potencial = analisis_fundamental.optString("potencial");
				recom_analistas = analisis_fundamental.optString("recom_analistas");
				recom_ultimo_mes = analisis_fundamental.optString("recom_ultimo_mes");
			}

			// Ratio fields default to "" in the same way, for the same reason.
			String per = "", bpa = "", bpaProx = "", ebidta = "", ebidtaProx = "", perProx = "";
			JSONObject ratios = valorObject.optJSONObject("ratios");

			if (ratios != null) { // puede no haber ratios
				bpa = ratios.optString("bpa");
				bpaProx = ratios.optString("bpaProx");
				ebidta = ratios.optString("ebidta");
				ebidtaProx = ratios.optString("ebidtaProx");
				per = ratios.optString("per");
				perProx = ratios.optString("perProx");
			}

			// Convertimos a double cada dato
			double d_cotizacion = Utils.fromStringToDouble(cotizacion);
			// Every numeric field, empty ones included, goes through the same helper, so
			// Utils.fromStringToDouble decides what empty or malformed text becomes.
			double d_cambio = Utils.fromStringToDouble(cambio);
			double d_cambio_porcentual = Utils.fromStringToDouble(cambio_porcentual);
			double d_maximo = Utils.fromStringToDouble(maximo);
			double d_minimo = Utils.fromStringToDouble(minimo);
			double d_maximo_dia = Utils.fromStringToDouble(maximo_dia);
			double d_minimo_dia = Utils.fromStringToDouble(minimo_dia);
			double d_maximo_52s = Utils.fromStringToDouble(maximo_52s);
			double d_minimo_52s = Utils.fromStringToDouble(minimo_52s);
			double d_porciento_anyo = Utils.fromStringToDouble(porciento_anyo);
			double d_per_actual = Utils.fromStringToDouble(per);
			double d_rentabilidad_dividendo = Utils.fromStringToDouble(rentabilidad_dividendo);
			double d_porciento_52s = Utils.fromStringToDouble(porciento_52s);
			double d_capitalizacion_bursatil = Utils.fromStringToDouble(capitalizacion_bursatil);
			double d_precio_objetivo = Utils.fromStringToDouble(precio_objetivo);
			double d_potencial = Utils.fromStringToDouble(potencial);
			double d_bpa_actual = Utils.fromStringToDouble(bpa);
			double d_bpa_next_year = Utils.fromStringToDouble(bpaProx);
			double d_ebidta_actual = Utils.fromStringToDouble(ebidta);
			double d_ebidta_next_year = Utils.fromStringToDouble(ebidtaProx);
			double d_per_next_year = Utils.fromStringToDouble(perProx);

			// Historic quotes are added in array order, and entries that are not objects are
			// skipped.
			JSONArray cotizacionesJSON = valorObject.optJSONArray("cotizaciones");

			if (cotizacionesJSON != null && cotizacionesJSON.length() > 0) {
				// Recorremos todas las cotizaciones parseandolas
				for (int i = 0; i < cotizacionesJSON.length(); i++) {
					JSONObject cotizacionItem = cotizacionesJSON.optJSONObject(i);
					if (cotizacionItem != null)
						v.addCotizacion(parseCotizacion(cotizacionItem));
				}
			}

			v.setNombre(nombre);
			v.setNombreCorto(nombre_corto);
			v.setCodigoInstrumento(cod_instrumento);
			v.setUltimaCotizacion(d_cotizacion);
			v.setCambio(d_cambio);
			v.setCambioPorcentual(d_cambio_porcentual);
			v.setMaximo(d_maximo);
			v.setMinimo(d_minimo);
			v.setMaximoAnual(d_maximo_dia);
			v.setMinimoAnual(d_minimo_dia);
			v.setMaximo52s(d_maximo_52s);
			v.setMinimo52s(d_minimo_52s);
			v.setHora(hora);
			v.setFecha(fecha);
			v.setPorcientoAnyo(d_porciento_anyo);
			v.setPerActual(d_per_actual);
			v.setRentabilidadDividendo(d_rentabilidad_dividendo);
			v.setRentabilidad52s(d_porciento_52s);
			v.setUrl_ficha(url_ficha);
			v.setCapitalizaion(d_capitalizacion_bursatil);

			// Analyst and ratio values are set even when their blocks were absent, as converted
			// empty strings.
			v.setPrecioObjetivo(d_precio_objetivo);
			v.setPotencial(d_potencial);
			v.setBPAActual(d_bpa_actual);
			v.setBPANextYear(d_bpa_next_year);
			v.setEBITDAActual(d_ebidta_actual);
			v.setEBITDANextYear(d_ebidta_next_year);
			v.setPerNextYear(d_per_next_year);

			v.setRecomendacionAnalistas(recom_analistas);
			v.setRecomendacionUltMes(recom_ultimo_mes);

		}
		return v;

	}

	/**
	 * Unlike UltimasCotizacionesParser, which parses with a European DecimalFormat, this converts
	 * precio and rentabilidad with Utils.fromStringToDouble. precio becomes the last price and
	 * rentabilidad the variation.
	 */
	private static Cotizacion parseCotizacion(JSONObject jsonItem) {
		Cotizacion cotiz = new Cotizacion();
		String precio = jsonItem.optString("precio");
		String rentabilidad = jsonItem.optString("rentabilidad");
		String fecha = jsonItem.optString("fecha");

		double d_precio = Utils.fromStringToDouble(precio);
		double d_rentabilidad = Utils.fromStringToDouble(rentabilidad);

		cotiz.setLast(d_precio);
		cotiz.setVariation(d_rentabilidad);
		cotiz.setDate(fecha);

		return cotiz;
	}

}
