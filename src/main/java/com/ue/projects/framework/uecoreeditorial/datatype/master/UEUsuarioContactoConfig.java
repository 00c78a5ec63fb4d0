package com.ue.projects.framework.uecoreeditorial.datatype.master;

import org.json.JSONObject;

/**
 * Master node config.usuarioContacto: the addresses of the contact form mails (see UEMaster for
 * the format).
 */
public class UEUsuarioContactoConfig {

    private String equipoMoviles;
    private String atencionCliente;
    private String atencionClienteCC;

    /** Address of the mobile team (general questions). */
    public String getEquipoMoviles() {
        return equipoMoviles;
    }

    /** Address of customer service (subscription questions). */
    public String getAtencionCliente() {
        return atencionCliente;
    }

    /** Copy addresses, comma separated. */
    public String getAtencionClienteCC() {
        return atencionClienteCC;
    }

    static UEUsuarioContactoConfig fromJson(JSONObject json) {
        if (json == null) return null;
        UEUsuarioContactoConfig config = new UEUsuarioContactoConfig();
        config.equipoMoviles = UEMaster.optString(json, "equipoMoviles");
        config.atencionCliente = UEMaster.optString(json, "atencionCliente");
        config.atencionClienteCC = UEMaster.optString(json, "atencionClienteCC");
        return config;
    }
}
