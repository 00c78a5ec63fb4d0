/*
 * Parses commodity data from JSON: a single commodity under "materia", or a list grouped by sector
 * under "sectores", flattening every sector's "materias" into one MateriasPrimasList. Both paths
 * build each entry through parseMateriaPrima, which converts the figures with
 * Utils.fromStringToDouble, and the list path also stamps each entry with its upper-cased sector
 * name and sorts the list at the end. getURLMateriaPrima builds the request URL for a single
 * commodity code.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.materiasprimas.MateriaPrima;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriasPrimasList;
import com.ue.projects.expansion.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MateriasPrimasParser {

	/**
	 * The whole parse sits in one try, so malformed JSON or anything thrown while converting the
	 * figures returns null; a missing "materia" object also returns null because parseMateriaPrima
	 * rejects null.
	 */
	public static MateriaPrima getMateriaPrima(String raw_json) {

		JSONObject json = null, materiaJson = null;
		try {
			json = new JSONObject(raw_json);
			materiaJson = json.optJSONObject("materia");
			return parseMateriaPrima(materiaJson);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

	}

    /**
     * The code is appended as given, without URL encoding.
     */
    public static String getURLMateriaPrima(final String cod_materia){
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("http://app2.quotes.example/bolsa/datos/materia.html?cod=");
        strBuilder.append(cod_materia);
        return strBuilder.toString();
    }

    /**
     * Returns null only when raw_json is not a JSON object; a missing or empty "sectores" array
     * gives an empty list.
     */
    public static MateriasPrimasList getMateriasPrimasList(String raw_json) {

		JSONObject json = null;
		JSONArray sectoresJson = null;
		try {
			json = new JSONObject(raw_json);
			sectoresJson = json.optJSONArray("sectores");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		MateriasPrimasList materiasPrimasList = new MateriasPrimasList();

		if (sectoresJson != null) {

			JSONObject sectorJson = null;
			JSONArray materiasJson = null;
			JSONObject materiaJson = null;

			MateriaPrima materiaPrima = null;

			String nombre_sector = "";

			for (int i = 0; i < sectoresJson.length(); i++) {

				sectorJson = sectoresJson.optJSONObject(i);

				if (sectorJson != null) {

					// A sector without "nombre" gives an empty string, so its entries get an empty
					// sector label.
					nombre_sector = sectorJson.optString("nombre");
					materiasJson = sectorJson.optJSONArray("materias");

					if (materiasJson != null) {

						for (int j = 0; j < materiasJson.length(); j++) {

							materiaJson = materiasJson.optJSONObject(j);

							if (materiaJson != null) {

								// Unlike getMateriaPrima, this call is outside any try, so an
								// exception from parseMateriaPrima reaches the caller instead of
								// skipping the entry.
								materiaPrima = parseMateriaPrima(materiaJson);

								if (materiaPrima != null) {

									// Upper-cased per entry with the default locale's rules, e.g.
									// "Metales" becomes "METALES".
									materiaPrima.setNombreSector(nombre_sector.toUpperCase());
									materiasPrimasList.add(materiaPrima);

								}

							}

						}

					}

				}

			}

		}

		// Sorted once after every sector has been flattened, so the sort runs over the entries of
		// all sectors together.
		materiasPrimasList.sort();

		return materiasPrimasList;

	}

    /**
     * Returns null only for a null object; otherwise every field is read with optString, so a
     * missing key becomes an empty string before conversion. The instrument code is read from
     * "codigo", not from "cod_instrumento" as in the other parsers.
     */
    private static MateriaPrima parseMateriaPrima(JSONObject jsonObject){

        if(jsonObject == null){
            return null;
        }

        String nombreJson = jsonObject.optString("nombre");
        String codInstrumentoJson = jsonObject.optString("codigo");
        String fechaJson = jsonObject.optString("fecha");
        String cotizacionJson = jsonObject.optString("cotizacion");
        String cambioPorcentualJson = jsonObject.optString("cambio_porcentual");
        String cambioJson = jsonObject.optString("cambio");
        String maximoJson = jsonObject.optString("maximo");
        String minimoJson = jsonObject.optString("minimo");
        String maximo_anyoJson = jsonObject.optString("maximo_anyo");
        String minimo_anyoJson = jsonObject.optString("minimo_anyo");
        String maximo_52sJson = jsonObject.optString("maximo_52s");
        String minimo_52sJson = jsonObject.optString("minimo_52s");
        String porciento_anyoJson = jsonObject.optString("porciento_anyo");
        String porciento_52sJson = jsonObject.optString("porciento_52s");

        double cotizacion = Utils.fromStringToDouble(cotizacionJson);
        double cambio = Utils.fromStringToDouble(cambioJson);
        double cambioPorcentual = Utils.fromStringToDouble(cambioPorcentualJson);
        double maximo = Utils.fromStringToDouble(maximoJson);
        double minimo = Utils.fromStringToDouble(minimoJson);
        double maximo_anyo = Utils.fromStringToDouble(maximo_anyoJson);
        double minimo_anyo = Utils.fromStringToDouble(minimo_anyoJson);
        double maximo_52s = Utils.fromStringToDouble(maximo_52sJson);
        double minimo_52s = Utils.fromStringToDouble(minimo_52sJson);
        double porciento_anyo = Utils.fromStringToDouble(porciento_anyoJson);
        double porciento_52s = Utils.fromStringToDouble(porciento_52sJson);

        MateriaPrima materiaPrima = new MateriaPrima();
        materiaPrima.setNombre(nombreJson);
        materiaPrima.setCodigoInstrumento(codInstrumentoJson);
        materiaPrima.setFecha(fechaJson);
        materiaPrima.setUltimaCotizacion(cotizacion);
        materiaPrima.setCambioPorcentual(cambioPorcentual);
        materiaPrima.setCambio(cambio);
        materiaPrima.setMaximo(maximo);
        materiaPrima.setMinimo(minimo);
        materiaPrima.setMaximoAnyo(maximo_anyo);
        materiaPrima.setMinimoAnyo(minimo_anyo);
        materiaPrima.setMaximo52Semanas(maximo_52s);
        materiaPrima.setMinimo52Semanas(minimo_52s);
        materiaPrima.setPorcientoAnyo(porciento_anyo);
        materiaPrima.setPorciento52s(porciento_52s);

        return materiaPrima;

    }

}
