/*
 * Reads the permutive node of the master config into two strings, apiKey and projectId, both taken
 * through UEMaster.optString.
 */
package com.ue.projects.framework.uecoreeditorial.datatype.master;

import org.json.JSONObject;

/** Master node config.permutive: {"apiKey", "projectId"} (see UEMaster for the format). */
public class UEPermutiveConfig {

    private String apiKey;
    private String projectId;

    public String getApiKey() {
        return apiKey;
    }

    public String getProjectId() {
        return projectId;
    }

    static UEPermutiveConfig fromJson(JSONObject json) {
        // A missing node gives null rather than an empty config, so callers must check the result.
        if (json == null) return null;
        UEPermutiveConfig config = new UEPermutiveConfig();
        config.apiKey = UEMaster.optString(json, "apiKey");
        config.projectId = UEMaster.optString(json, "projectId");
        return config;
    }
}
