/*
 * Stand-in for the app's private push server (notifications/PrivateServer), under
 * /notificaciones_push/ws/api/rest/v1/servicio_suscripcion/: it keeps each device (push token) with the
 * services it is subscribed to, in memory, and answers {"codigoAccion": "OK"} or an error code, as
 * PrivateServer validates.
 *
 * - POST registrar_dispositivo {"token", "idAplicacion", "idVersionAplicacion", "idSistemaOperativo"}
 * - POST actualizar_token_dispositivo {"tokenAntiguo", "tokenNuevo"}  (ERROR_TOKEN_INEXISTENTE for an unknown old one)
 * - POST alta_servicio / baja_servicio {"token", "idsServicios": [...]}
 * - GET  servicios_dispositivo/<token>  {"idsServicios": [...]}
 */
package com.ue.projects.expansion.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PushServer {

    static final String PATH = "/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/";

    /** Token -> ids of the services it is subscribed to (in the order they were added). */
    static final Map<String, Set<String>> DEVICES = new ConcurrentHashMap<>();

    private PushServer() { }

    static void handle(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        String op = path.substring(PATH.length());
        try {
            if (op.startsWith("servicios_dispositivo/") && ex.getRequestMethod().equals("GET")) {
                Set<String> services = DEVICES.get(op.substring("servicios_dispositivo/".length()));
                if (services == null) answer(ex, "ERROR_TOKEN_INEXISTENTE");
                else ContentServer.json(ex, 200, new JSONObject().put("idsServicios", new JSONArray(services)).toString());
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) { ContentServer.serve(ex, host, path, body); return; }
            JSONObject in = new JSONObject(ContentServer.toJson(body, ex.getRequestHeaders().getFirst("Content-Type")));
            String token = in.optString("token");
            switch (op) {
                case "registrar_dispositivo":
                    if (token.isEmpty()) { answer(ex, "error"); return; }
                    DEVICES.putIfAbsent(token, java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
                    answer(ex, "OK");
                    break;
                case "actualizar_token_dispositivo": {
                    Set<String> services = DEVICES.remove(in.optString("tokenAntiguo"));
                    if (services == null || in.optString("tokenNuevo").isEmpty()) { answer(ex, "ERROR_TOKEN_INEXISTENTE"); return; }
                    DEVICES.put(in.optString("tokenNuevo"), services);
                    answer(ex, "OK");
                    break;
                }
                case "alta_servicio":
                case "baja_servicio": {
                    Set<String> services = DEVICES.get(token);
                    JSONArray ids = in.optJSONArray("idsServicios");
                    if (services == null) { answer(ex, "ERROR_TOKEN_INEXISTENTE"); return; }
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        if (op.equals("alta_servicio")) services.add(ids.getString(i)); else services.remove(ids.getString(i));
                    }
                    answer(ex, "OK");
                    break;
                }
                default:
                    ContentServer.serve(ex, host, path, body);
            }
        } catch (JSONException e) {
            answer(ex, "error");
        }
    }

    private static void answer(HttpExchange ex, String code) throws IOException {
        ContentServer.json(ex, 200, "{\"codigoAccion\":" + ContentServer.quote(code) + (code.equals("OK") ? "" : ",\"error\":true,\"mensaje\":" + ContentServer.quote(code)) + "}");
    }
}
