/*
 * Stand-in for the registration (sign-in) server of the content server's hosts, under /registro/: it keeps
 * accounts, answering in the envelope the app's readers take ({"status": "OK"|"KO", "token", "data"}).
 * Accounts: those of the host's registro/usuarios.json ({"email": {"pass", "datosPersonales": {...}}}), and
 * those registered while the server runs (in memory).
 *
 * - GET  check-mail?email=&portal=  OK when no account has the email, else KO codigo 176.
 * - POST usuario {"email", "pass", "movil", ...}  stores the account; OK with a token (KO 176 when it exists).
 * - POST login {"email", "pass", ...}  OK with a token and data {"nil", "datosPersonales", "suscripciones"}
 *   for an account's email and password, else KO codigo 1 "Datos incorrectos...".
 * - POST suscripciones {"token"}  OK with data {"suscripciones"} of the token's account.
 * - POST recuperar-password {"email"}  OK for an account's email, else KO with a description.
 */
package com.ue.projects.expansion.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class RegistroServer {

    /** Accounts registered here, by host then email; each {"pass", "datosPersonales", "suscripciones"}. */
    private static final Map<String, JSONObject> REGISTERED = new ConcurrentHashMap<>();
    /** Session token -> host + email. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private RegistroServer() { }

    static void handle(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        try {
            String op = path.substring("/registro/".length());
            boolean post = ex.getRequestMethod().equals("POST");
            JSONObject in = post ? new JSONObject(ContentServer.toJson(body, ex.getRequestHeaders().getFirst("Content-Type"))) : new JSONObject();
            if (op.equals("check-mail") && !post) {
                String email = ContentServer.form(ex.getRequestURI().getRawQuery()).getOrDefault("email", "");
                answer(ex, account(host, email) == null ? ok(null, null) : ko(176, "Ya existe un usuario con ese mail"));
            } else if (op.equals("usuario") && post) {
                String email = in.optString("email").trim().toLowerCase();
                if (email.isEmpty() || in.optString("pass").isEmpty()) { answer(ex, ko(1, "Los datos de entrada no son correctos")); return; }
                if (account(host, email) != null) { answer(ex, ko(176, "Ya existe un usuario con ese mail")); return; }
                JSONObject datos = new JSONObject().put("email", email).put("movil", in.optString("movil"));
                REGISTERED.put(host + " " + email, new JSONObject().put("pass", in.optString("pass")).put("datosPersonales", datos));
                answer(ex, ok(session(host, email), null));
            } else if (op.equals("login") && post) {
                String email = in.optString("email").trim().toLowerCase();
                JSONObject a = account(host, email);
                if (a == null || !a.optString("pass").equals(in.optString("pass"))) { answer(ex, ko(1, "Datos incorrectos. Por favor, revísalos.")); return; }
                JSONObject data = new JSONObject().put("nil", String.valueOf(Math.abs((host + email).hashCode())))
                        .put("datosPersonales", a.optJSONObject("datosPersonales")).put("suscripciones", a.has("suscripciones") ? a.get("suscripciones") : new org.json.JSONArray());
                answer(ex, ok(session(host, email), data));
            } else if (op.equals("suscripciones") && post) {
                String who = SESSIONS.get(in.optString("token"));
                JSONObject a = who == null ? null : account(host, who.substring(who.indexOf(' ') + 1));
                if (a == null) answer(ex, ko(2, "Sesión no válida"));
                else answer(ex, ok(null, new JSONObject().put("suscripciones", a.has("suscripciones") ? a.get("suscripciones") : new org.json.JSONArray())));
            } else if (op.equals("recuperar-password") && post) {
                answer(ex, account(host, in.optString("email").trim().toLowerCase()) != null ? ok(null, null) : ko(41, "No hay ninguna cuenta con ese correo electrónico"));
            } else {
                ContentServer.serve(ex, host, path, body);
            }
        } catch (JSONException e) {
            ContentServer.json(ex, 400, "{\"status\":\"ERR\"}");
        }
    }

    /** The account of an email: registered here, else in the host's registro/usuarios.json; null when none. */
    private static JSONObject account(String host, String email) throws IOException, JSONException {
        email = email.trim().toLowerCase();
        JSONObject a = REGISTERED.get(host + " " + email);
        Path file = ContentServer.fileFor(host, "/registro/usuarios.json");
        if (a == null && file != null) a = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).optJSONObject(email);
        return a;
    }

    private static String session(String host, String email) {
        String token = UUID.randomUUID().toString();
        SESSIONS.put(token, host + " " + email);
        return token;
    }

    private static JSONObject ok(String token, JSONObject data) throws JSONException {
        JSONObject o = new JSONObject().put("status", "OK");
        if (token != null) o.put("token", token);
        return data == null ? o : o.put("data", data);
    }

    private static JSONObject ko(int codigo, String descripcion) throws JSONException {
        return new JSONObject().put("status", "KO").put("data", new JSONObject().put("codigo", codigo).put("descripcion", descripcion));
    }

    private static void answer(HttpExchange ex, JSONObject o) throws IOException {
        ContentServer.json(ex, 200, o.toString());
    }
}
