/*
 * Turns the "ultima_hora" array of a JSON string into lite NoticiaItem entries carrying title,
 * link, section, lead text and publication time, in array order.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UltimaHoraParser {

	public static ArrayList<CMSItem> getNoticiasUltimaHora(String jsonString) {
		try {
			JSONObject JsonObject = new JSONObject(jsonString);
			JSONArray noticiasUltimaHora = JsonObject.optJSONArray("ultima_hora");
			// Without that array the result is null. It is also null when the text is not valid
			// JSON or any element is not an object, since getJSONObject throws and the catch below
			// returns null.
			if (noticiasUltimaHora != null) {

				ArrayList<CMSItem> items = new ArrayList<>(noticiasUltimaHora.length());
				// Recorremos todas las noticias parseandolas
				for (int i = 0; i < noticiasUltimaHora.length(); i++) {
					NoticiaItem item = new NoticiaItem();

					item.setTitulo(noticiasUltimaHora.getJSONObject(i).optString("titulo"));
					item.setLink(noticiasUltimaHora.getJSONObject(i).optString("url"));
					item.setSectionId(noticiasUltimaHora.getJSONObject(i).optString("section"));
					item.setLiteVersion(true);
					item.setEntradilla(noticiasUltimaHora.getJSONObject(i).optString("entradilla"));
					item.setPublishedAt(noticiasUltimaHora.getJSONObject(i).optString("publishedAt"));

					// añadimos la noticia
					items.add(item);
				}
				return items;
			}
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
