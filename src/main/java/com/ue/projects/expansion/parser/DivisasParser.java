/*
 * Parses currency rates from a JSON object's "divisas" array into a DivisasList, and a separate
 * "continentes" array into a map from code to name. Dollar, pound, euro and yen are recognised by
 * "nombre", given a symbol and stored in their own slots; every other currency goes into the
 * general list. getDivisasListWithContinentes runs both parses and stores the continent map in the
 * static Divisa.CONTINENTES, which every call replaces.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.divisas.Divisa;
import com.ue.projects.expansion.datatypes.divisas.DivisasList;
import com.ue.projects.expansion.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivisasParser {
	public static DivisasList getDivisasListWithContinentes(String jsonDivisas, String jsonContinentes) {
		DivisasList divisasList = DivisasParser.getDivisasList(jsonDivisas);
		// The assignment happens even when parsing fails, so a bad continent document sets the
		// shared map to null.
		Divisa.CONTINENTES = DivisasParser.getContinentesMap(jsonContinentes);
		return divisasList;
	}

	public static DivisasList getDivisasList(String json) {
		JSONArray array;

		try {
			JSONObject mainObj = new JSONObject(json);		
			array = mainObj.optJSONArray("divisas");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		JSONObject elem;
		DivisasList divisasList = new DivisasList();
		Divisa divisa;
		
		// An absent or empty array returns an empty DivisasList, and setAllDivisas is not called.
		if (array != null && array.length() > 0) {
			
			for (int i=0; i < array.length(); i++) {
				elem = array.optJSONObject(i);
				if (elem != null) {
					divisa = parseDivisa(elem);
					// Names are compared exactly and case-sensitively, so "Dolar" would fall
					// through to the general list.
					if (divisa.getNombre().equals("dolar")) {
						divisa.setSimbolo("$");
						divisasList.setDolarDivisa(divisa);
					} else if (divisa.getNombre().equals("libra")) {
						divisa.setSimbolo("£");
						divisasList.setLibraDivisa(divisa);
					} else if (divisa.getNombre().equals("euro")) {
						divisa.setSimbolo("€");
						divisasList.setEuroDivisa(divisa);
					} else if (divisa.getNombre().equals("yen")) {
						divisa.setSimbolo("¥");
						divisasList.setYenDivisa(divisa);
					} else {
						divisasList.addDivisa(divisa);
					}
				}
			}
			
			// Runs only after every element has been sorted into its slot.
			divisasList.setAllDivisas();
		}
		
		return divisasList;
	}

	public static HashMap<String, String> getContinentesMap(String json) {
		JSONArray array;

		try {
			JSONObject mainObj = new JSONObject(json);
			array = mainObj.optJSONArray("continentes");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		JSONObject elem;
		HashMap<String, String> continentesMap = null;
		String codigoContinente;
		String continente;
		
		// Unlike getDivisasList, an empty or missing array returns null rather than an empty
		// container.
		if (array != null && array.length() > 0) {
			
			continentesMap = new HashMap<String, String>();
			
			for (int i=0; i < array.length(); i++) {
				elem = array.optJSONObject(i);
				if (elem != null) {
					// A missing code becomes "", entries with an empty continent name are skipped,
					// and a repeated code keeps the last name seen.
					codigoContinente = elem.optString("cod", "");
					continente = elem.optString("cont", "");
					if (continente.length() != 0) {
						continentesMap.put(codigoContinente, continente);
					} 
				}
			}		
		}
		
		return continentesMap;
	}
	
	private static Divisa parseDivisa(JSONObject jsonItem) {		
		Divisa divisa = new Divisa();
		
		String cod_divisa, nombre, descripcion, pais;
		double euros;
		
		cod_divisa = jsonItem.optString("cod_divisa");
		nombre = jsonItem.optString("nombre");
		descripcion = jsonItem.optString("descripcion");
		pais = jsonItem.optString("pais");
		// The rate arrives as a string and is converted by Utils.fromStringToDouble.
		euros = Utils.fromStringToDouble(jsonItem.optString("euros"));

				
		divisa.setNombre(nombre);
		divisa.setCodigoDivisa(cod_divisa);
		divisa.setDescripcion(descripcion);
		divisa.setPais(pais);
		divisa.setEuros(euros);	
		
		return divisa;
	}
}
