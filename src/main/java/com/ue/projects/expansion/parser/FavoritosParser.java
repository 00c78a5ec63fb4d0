/*
 * Builds the quote-request address for the user's saved instruments and writes the returned prices
 * back into the same MisValoresList. List order is the contract. The i-th item is updated from the
 * i-th element of the response's "valores" array, or from a single top-level "valor" object when
 * that is present.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresList;
import com.ue.projects.expansion.utils.Utils;

import org.json.JSONObject;

public class FavoritosParser {
	private static final String TAG = "FavoritosParser";
	
	public static String getURLFavoritos(MisValoresList misValoresList) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i=0; i < misValoresList.size(); i++) {
			// Every code is followed by "|", so codes A and B give "A|B|" with a trailing
			// separator, and an empty list leaves cod empty.
			stringBuilder.append(misValoresList.get(i).getCodigoInstrumento() + "|");
		}
		
		return String.format("http://app.example/bolsa/datos/valor_ficha.html?cod=%s", stringBuilder);	
	}
	
	public static MisValoresList getDataFavoritos(MisValoresList misValoresList, String json) {
		
		JSONObject jsonObject = null;
		
		// A null json skips the loop and returns the list unchanged.
		if (json != null) {
			try {
				jsonObject = new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		JSONObject elem;

		if (jsonObject != null) {
			for (int i = 0; i < misValoresList.size(); i++) {
				try {
					// When a top-level "valor" exists, it is used for every item. Otherwise a
					// missing array, an array shorter than the list, or an entry without "valor"
					// either throws or yields null. In each of those cases the method returns
					// null, even though earlier items were already updated.
					elem = jsonObject.optJSONObject("valor") == null ? jsonObject.optJSONArray("valores").getJSONObject(i).optJSONObject("valor") : jsonObject.optJSONObject("valor");
					if (elem == null) {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				
				String ultimo, hora, cambio, cambioPorcentual;
		
		
				ultimo = elem.optString("cotizacion");
				cambioPorcentual	= elem.optString("cambio_porcentual");
				cambio	 = elem.optString("cambio");
				hora = elem.optString("hora");

				MisValoresItem item = misValoresList.get(i);
				
				// Items are changed in place, so the returned list is the caller's own list, not a
				// copy.
				item.setUltimo(Utils.fromStringToDouble(ultimo));
				item.setCambio(Utils.fromStringToDouble(cambio));
				item.setCambioPorcentual(Utils.fromStringToDouble(cambioPorcentual));
				item.setmHora(hora);
			}
		}		
		return misValoresList;
	}
}
