package com.ue.projects.framework.ueregistro.model;

import org.json.JSONObject;

/**
 * Answer of the registration server, read by UtilParser.getUeResponse:
 * {"status": "OK" | "KO" | "ERR", "token": "...", "data": {...}}.
 * "ERR" is a server failure; "KO" a refused request whose data carries "codigo" and "descripcion".
 */
public class UEResponse {

    public static final String STATUS_OK = "OK";
    public static final String STATUS_KO = "KO";
    public static final String STATUS_ERR = "ERR";

    private final String status;
    private final String token;
    private final JSONObject data;

    public UEResponse(String status, String token, JSONObject data) {
        this.status = status;
        this.token = token;
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    /** Null when the answer carries no token. */
    public String getToken() {
        return token;
    }

    /** Null when the answer carries no data object. */
    public JSONObject getData() {
        return data;
    }

    public boolean isOk() {
        return STATUS_OK.equals(status);
    }
}
