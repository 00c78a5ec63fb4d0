package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.mercados.RentaFijaItem;
import com.ue.projects.expansion.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RentaFijaParser {

	private static final String[] listaValores = { "1 MES", "3 MESES", "6 MESES", "1 AÑO", "2 AÑOS", "3 AÑOS", "5 AÑOS", "10 AÑOS", "15 AÑOS", "20 AÑOS" }; 

	/**
	 * Returns one item per term in listaValores, in that order. Returns null only when the JSON
	 * cannot be parsed; a missing "bonos" still gives the empty items.
	 */
	public static ArrayList<RentaFijaItem> getRentaFijaList(String jsonString) {

		JSONObject json;
		final JSONArray bonosJSON;
		try {
			json = new JSONObject(jsonString);
			bonosJSON = json.optJSONArray("bonos");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// creamos al array con el tamaño de la lista de valores
		ArrayList<RentaFijaItem> bonos = new ArrayList<>();
		for (int i = 0; i < listaValores.length; i++)
			// inicializamos todas las posiciones
			bonos.add(i, new RentaFijaItem());

		if (bonosJSON != null) {
			// recorremos los bonos
			for (int i = 0; i < bonosJSON.length(); i++) {
				// obtenemos el item del bono
				JSONObject bonoItem = bonosJSON.optJSONObject(i);
				if (bonoItem != null) {
					JSONObject datos = bonoItem.optJSONObject("datos");
					if (datos == null)
						continue;

					for (int j = 0; j < listaValores.length; j++) {
						// para un bono tendremos todos los plazos
						bonos.get(j).getvRentabilidad().set(i, Utils.fromStringToDouble(datos.optString(listaValores[j])));
						bonos.get(j).setmTiempoRentabilidad(j);
					}
				}
			}
		}

		// devolvemos la lista de bonos
		return bonos;
	}
}
