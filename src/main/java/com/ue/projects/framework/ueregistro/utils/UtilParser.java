package com.ue.projects.framework.ueregistro.utils;

import android.text.TextUtils;

import com.ue.projects.framework.ueregistro.model.CampoRegistro;
import com.ue.projects.framework.ueregistro.model.Tipologia;
import com.ue.projects.framework.ueregistro.model.UEResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Readers of the registration server's JSON.
 *
 * Every answer: {"status": "OK"|"KO"|"ERR", "token": "..." (optional), "data": {...} (optional)}.
 *
 * Pending data (the object handed to FragmentDatosAdicionales, or its "datosRequeridosIncompletos"):
 * {"camposRegistro": [{"codCampo": "COD_PAIS", "etiqueta": "País", "error": "...", "obligatorio": true}],
 *  "tipologias": [{"codigo": "7", "texto": "¿Qué te interesa?", "estilo": "1"|"2"|"3", "error": "...",
 *                  "obligatorio": false, "valores": [{"codigo": "1", "texto": "Bolsa"}]}]}
 */
public class UtilParser {

    private UtilParser() {
    }

    /** Null when the text is not a JSON object or has no "status". */
    public static UEResponse getUeResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has("status")) {
                return null;
            }
            String token = object.isNull("token") ? null : object.optString("token", null);
            return new UEResponse(object.optString("status"), TextUtils.isEmpty(token) ? null : token,
                    object.optJSONObject("data"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Fields keyed by codCampo, in the order they came; empty when there are none. */
    public static Map<String, CampoRegistro> parserCamposRegistro(JSONObject json) {
        Map<String, CampoRegistro> campos = new LinkedHashMap<>();
        JSONArray array = json != null ? json.optJSONArray("camposRegistro") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null || TextUtils.isEmpty(item.optString("codCampo"))) {
                    continue;
                }
                CampoRegistro campo = new CampoRegistro(item.optString("codCampo"),
                        item.optString("etiqueta"), item.optString("error"), item.optBoolean("obligatorio"));
                campos.put(campo.getCodCampo(), campo);
            }
        }
        return campos;
    }

    /** Tipologías keyed by codigo, in the order they came; empty when there are none. */
    public static Map<String, Tipologia> parserTipologias(JSONObject json) {
        Map<String, Tipologia> tipologias = new LinkedHashMap<>();
        JSONArray array = json != null ? json.optJSONArray("tipologias") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null || TextUtils.isEmpty(item.optString("codigo"))) {
                    continue;
                }
                List<Tipologia.Valor> valores = new ArrayList<>();
                JSONArray valoresJson = item.optJSONArray("valores");
                if (valoresJson != null) {
                    for (int j = 0; j < valoresJson.length(); j++) {
                        JSONObject valor = valoresJson.optJSONObject(j);
                        if (valor != null) {
                            valores.add(new Tipologia.Valor(valor.optString("codigo"), valor.optString("texto")));
                        }
                    }
                }
                Tipologia tipologia = new Tipologia(item.optString("codigo"), item.optString("texto"),
                        item.optString("error"), item.optString("estilo"), item.optBoolean("obligatorio"), valores);
                tipologias.put(tipologia.getCodigo(), tipologia);
            }
        }
        return tipologias;
    }
}
