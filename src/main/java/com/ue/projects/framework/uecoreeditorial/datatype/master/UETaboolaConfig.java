/*
 * Reads the taboola node of the master config into one flag.
 */
package com.ue.projects.framework.uecoreeditorial.datatype.master;

import org.json.JSONObject;

/** Master node config.taboola: {"usaTaboola": bool} (see UEMaster for the format). */
public class UETaboolaConfig {

    private boolean usaTaboola;

    public boolean getUsaTaboola() {
        return usaTaboola;
    }

    static UETaboolaConfig fromJson(JSONObject json) {
        if (json == null) return null;
        UETaboolaConfig config = new UETaboolaConfig();
        // A missing usaTaboola key gives false, so the flag is off unless the node sets it.
        config.usaTaboola = json.optBoolean("usaTaboola", false);
        return config;
    }
}
