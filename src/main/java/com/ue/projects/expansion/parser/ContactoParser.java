/*
 * Extracts the contact settings (recipient, subject and body) from the "contacto" object of a JSON
 * document into a Contacto. Null input, malformed JSON or a missing "contacto" object return null.
 * Fields missing inside it become empty strings through optString.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.datatypes.ajustes.Contacto;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactoParser {
	private static final String TAG = "ContactoParser";

	public static Contacto getContacto(String json) {
		Contacto contacto = null;

		if (json != null) {
			// Consigo el objeto JSON
			JSONObject contactoJSON = null;
			try {
				JSONObject mainObject = new JSONObject(json);
				contactoJSON = mainObject.optJSONObject("contacto");
			} catch (JSONException e) {
				e.printStackTrace();
				return contacto;
			}
			contacto = parseContacto(contactoJSON);
		}
		return contacto;
	}

	private static Contacto parseContacto(JSONObject jsonContacto) {
		if (jsonContacto == null)
			return null;

		String to = null;
		String subject = null;
		String body = null;

		to = jsonContacto.optString("to");
		// The subject comes from the Android-specific key "subject_android".
		subject = jsonContacto.optString("subject_android");
		body = jsonContacto.optString("body");

		return new Contacto(to, subject, body);
	}
}
