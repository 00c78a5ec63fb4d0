/*
 * Turns the JSON response for one market index into an Indice carrying its names, codes, time,
 * figures and list of constituent Valor entries, and builds a request URL for an index code.
 * getIndice reads the "indice" object, hands each object in its "valores" array to parseValor,
 * then converts the index figures through Utils.fromStringToDouble. parseValor converts each
 * entry's figures with a comma-decimal DecimalFormat and falls back to a point-decimal one.
 * Numeric fields that cannot be converted are left as Double.NaN instead of failing the whole
 * parse, and the class keeps no state between calls.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.mercados.Indice;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndicesParser {

	/**
	 * Returns null only when raw_json cannot be parsed as a JSON object, a null string included,
	 * since the constructor throws and the catch returns; a valid object without "indice" yields
	 * an empty Indice on which no setter is called.
	 */
	public static Indice getIndice(String raw_json) {

		JSONObject json = null, indiceJson = null;
		Indice indice = null;
		try {
			json = new JSONObject(raw_json);
			indiceJson = json.optJSONObject("indice");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		indice = new Indice();

		if (indiceJson != null) {

			String nombreJson = indiceJson.optString("nombre");
			String nombreCortoJson = indiceJson.optString("nombre_corto");
			String codIndiceJson = indiceJson.optString("cod_indice");
			String codInstrumentoJson = indiceJson.optString("cod_instrumento");
			String horaJson = indiceJson.optString("hora");
			String cotizacionJson = indiceJson.optString("cotizacion");
			String cambioJson = indiceJson.optString("cambio");
			String cambioPorcentualJson = indiceJson.optString("cambio_porcentual");
			String maximoJson = indiceJson.optString("maximo");
			String minimoJson = indiceJson.optString("minimo");
			String maximo_anyoJson = indiceJson.optString("maximo_anyo");
			String minimo_anyoJson = indiceJson.optString("minimo_anyo");
			String maximo_52sJson = indiceJson.optString("maximo_52s");
			String minimo_52sJson = indiceJson.optString("minimo_52s");
			String porciento_anyoJson = indiceJson.optString("porciento_anyo");
			String porciento_52sJson = indiceJson.optString("porciento_52s");
			JSONArray valoresJson = indiceJson.optJSONArray("valores");

			// Valores are set only when the array exists: an empty array sets an empty list, while
			// a missing one leaves the Indice's own default untouched.
			if (valoresJson != null) {

				ArrayList<Valor> valoresList = new ArrayList<>();
				JSONObject valorJson = null;
				Valor valor = null;

				for (int i = 0; i < valoresJson.length(); i++) {

					// optJSONObject returns null for elements that are not objects, so numbers or
					// strings inside the array are skipped instead of aborting the loop.
					valorJson = valoresJson.optJSONObject(i);

					if (valorJson != null) {

						valor = parseValor(valorJson);

						if (valor != null) {
							valoresList.add(valor);
						}

					}

				}

				indice.setValores(valoresList);

			}

			DecimalFormatSymbols formatSymbol = new DecimalFormatSymbols();
			formatSymbol.setDecimalSeparator(',');
			formatSymbol.setGroupingSeparator('.');
			DecimalFormat mNumberFormat = new DecimalFormat();
			mNumberFormat.setDecimalFormatSymbols(formatSymbol);

			// NaN marks a figure that was not converted; the setters below receive NaN for every
			// field the conversion block never reached.
			double cotizacion = Double.NaN;
			double cambio = Double.NaN;
			double cambioPorcentual = Double.NaN;
			double maximo = Double.NaN;
			double minimo = Double.NaN;
			double maximo_anyo = Double.NaN;
			double minimo_anyo = Double.NaN;
			double maximo_52s = Double.NaN;
			double minimo_52s = Double.NaN;
			double porciento_anyo = Double.NaN;
			double porciento_52s = Double.NaN;

			// All eleven conversions share one try, so the first one that throws stops the rest:
			// if cambioJson fails, cotizacion keeps its value while cambio through porciento_52s
			// stay NaN. The order of these lines therefore decides which fields survive a bad
			// value.
			try {
				cotizacion = Utils.fromStringToDouble(cotizacionJson);
				cambio = Utils.fromStringToDouble(cambioJson);
				cambioPorcentual = Utils.fromStringToDouble(cambioPorcentualJson);
				maximo = Utils.fromStringToDouble(maximoJson);
				minimo = Utils.fromStringToDouble(minimoJson);
				maximo_anyo = Utils.fromStringToDouble(maximo_anyoJson);
				minimo_anyo = Utils.fromStringToDouble(minimo_anyoJson);
				maximo_52s = Utils.fromStringToDouble(maximo_52sJson);
				minimo_52s = Utils.fromStringToDouble(minimo_52sJson);
				porciento_anyo = Utils.fromStringToDouble(porciento_anyoJson);
				porciento_52s = Utils.fromStringToDouble(porciento_52sJson);
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}

			// The string fields come from optString, which gives an empty string for a missing
			// key, so none of them is null.
			indice.setNombre(nombreJson);
			indice.setNombreCorto(nombreCortoJson);
			indice.setCodigoIndice(codIndiceJson);
			indice.setCodigoInstrumento(codInstrumentoJson);
			indice.setUltimaCotizacion(cotizacion);
			indice.setHora(horaJson);
			indice.setCambio(cambio);
			indice.setCambioPorcentual(cambioPorcentual);
			indice.setMaximo(maximo);
			indice.setMinimo(minimo);
			indice.setMaximoAnyo(maximo_anyo);
			indice.setMinimoAnyo(minimo_anyo);
			indice.setMaximo52Semanas(maximo_52s);
			indice.setMinimo52Semanas(minimo_52s);
			indice.setPorcientoAnyo(porciento_anyo);
			indice.setPorciento52s(porciento_52s);

		}

		return indice;

	}

	/**
	 * Builds the URL by plain concatenation: the code is not URL-encoded, and a null code appends
	 * the text null.
	 */
	public static String getURLIndice(String cod_instrumento) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("http://app2.quotes.example/bolsa/datos/valores_indice.html?cod_indice=");
		strBuilder.append(cod_instrumento);
		return strBuilder.toString();
	}

    /**
     * Returns a new Valor for any non-null object; a numeric field that fails both formats stays
     * NaN, so one bad field never drops the whole entry.
     */
    private static Valor parseValor(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        String nombreJson = jsonObject.optString("nombre");
        String nombreCortoJson = jsonObject.optString("nombre_corto");
        String codInstrumentoJson = jsonObject.optString("cod_instrumento");
        String ultimoJson = jsonObject.optString("ultimo");
        String cambioJson = jsonObject.optString("cambio");
        String cambioPorcentualJson = jsonObject.optString("cambio_porcentual");
        String maximoJson = jsonObject.optString("maximo");
        String minimoJson = jsonObject.optString("minimo");
        String horaJson = jsonObject.optString("hora");
        String porcientAnyoJson = jsonObject.optString("porciento_anyo");
        String rentabilidadDividendoJson = jsonObject.optString("rentabilidad_dividendo");
        String urlFichaJson = jsonObject.optString("url_ficha");

        // Comma format: ',' is the decimal mark and '.' groups thousands, so "1.234,56" parses to
        // 1234.56.
        DecimalFormatSymbols commaDecimalSymbol = new DecimalFormatSymbols();
        commaDecimalSymbol.setDecimalSeparator(',');
        commaDecimalSymbol.setGroupingSeparator('.');
        DecimalFormat commaMNumberFormat = new DecimalFormat();
        commaMNumberFormat.setDecimalFormatSymbols(commaDecimalSymbol);

        // Point format, tried only when the comma format throws ParseException: '.' is the decimal
        // mark and ',' groups thousands.
        DecimalFormatSymbols pointDecimalSymbol = new DecimalFormatSymbols();
        pointDecimalSymbol.setDecimalSeparator('.');
        pointDecimalSymbol.setGroupingSeparator(',');
        DecimalFormat pointMNumberFormat = new DecimalFormat();
        pointMNumberFormat.setDecimalFormatSymbols(pointDecimalSymbol);

        double ultimo = Double.NaN;
        double cambio = Double.NaN;
        double cambioPorcentual = Double.NaN;
        double maximo = Double.NaN;
        double minimo = Double.NaN;
        double porcientoAnyo = Double.NaN;
        double rentabilidadDividendo = Double.NaN;

        try {
			try {
				// The '+' is stripped because the format has no positive prefix and would reject
				// "+0,85"; after stripping it parses to 0.85. A missing key gives "", which both
				// formats reject, so the field stays NaN.
				ultimo = commaMNumberFormat.parse(ultimoJson.replace("+", "")).doubleValue();
			} catch (ParseException pe) {
				try {
					ultimo = pointMNumberFormat.parse(ultimoJson.replace("+", "")).doubleValue();
				} catch (ParseException nfe) {
					// Papelera para cuando fallan los decimales
				}
			}

			try {
				cambio = commaMNumberFormat.parse(cambioJson.replace("+", "")).doubleValue();
			} catch (ParseException pe) {
				try {
					cambio = pointMNumberFormat.parse(cambioJson.replace("+", "")).doubleValue();
				} catch (ParseException nfe) {
					// Papelera para cuando fallan los decimales
				}
			}

			try {
				// parse reads the longest numeric prefix and ignores what follows, so a value such
				// as "-1,20%" gives -1.2 without reaching the fallback.
				cambioPorcentual = commaMNumberFormat.parse(cambioPorcentualJson.replace("+", "")).doubleValue();
			} catch (ParseException pe) {
				try {
					cambioPorcentual = pointMNumberFormat.parse(cambioPorcentualJson.replace("+", "")).doubleValue();
				} catch (ParseException nfe) {
					// Papelera para cuando fallan los decimales
				}
			}

			try {
            	maximo = commaMNumberFormat.parse(maximoJson.replace("+", "")).doubleValue();
			} catch (ParseException pe) {
				try {
					maximo = pointMNumberFormat.parse(maximoJson.replace("+", "")).doubleValue();
				} catch (ParseException nfe) {
					// Papelera para cuando fallan los decimales
				}
			}

			try {
            	minimo = commaMNumberFormat.parse(minimoJson.replace("+", "")).doubleValue();
			} catch (ParseException pe) {
				try {
					minimo = pointMNumberFormat.parse(minimoJson.replace("+", "")).doubleValue();
				} catch (ParseException nfe) {
					// Papelera para cuando fallan los decimales
				}
			}

			try {
            	porcientoAnyo = commaMNumberFormat.parse(porcientAnyoJson.replace("+", "")).doubleValue();
			} catch (ParseException pe) {
				try {
					porcientoAnyo = pointMNumberFormat.parse(porcientAnyoJson.replace("+", "")).doubleValue();
				} catch (ParseException nfe) {
					// Papelera para cuando fallan los decimales
				}
			}

			try {
            	rentabilidadDividendo = commaMNumberFormat.parse(rentabilidadDividendoJson.replace("+", "")).doubleValue();
			} catch (ParseException pe) {
				try {
					rentabilidadDividendo = pointMNumberFormat.parse(rentabilidadDividendoJson.replace("+", "")).doubleValue();
				} catch (ParseException nfe) {
					// Papelera para cuando fallan los decimales
				}
			}

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Built only after every conversion has run, so it carries whatever each field reached,
        // NaN included.
        Valor valor = new Valor();
        valor.setNombre(nombreJson);
        valor.setNombreCorto(nombreCortoJson);
        valor.setCodigoInstrumento(codInstrumentoJson);
        valor.setUltimaCotizacion(ultimo);
        valor.setCambio(cambio);
        valor.setCambioPorcentual(cambioPorcentual);
        valor.setMaximo(maximo);
        valor.setMinimo(minimo);
        valor.setHora(horaJson);
        valor.setPorcientoAnyo(porcientoAnyo);
        valor.setRentabilidadDividendo(rentabilidadDividendo);
        valor.setUrl_ficha(urlFichaJson);
        
        return valor;

    }

}
