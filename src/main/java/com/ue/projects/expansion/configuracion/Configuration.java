/*
 * Process-wide settings holder, created lazily on the first getInstance call. It starts from
 * defaults, with ExoPlayer allowed and empty URL parameters, and setParams can overwrite these
 * from a string map.
 */
package com.ue.projects.expansion.configuracion;

import android.text.TextUtils;

import java.util.Map;

public class Configuration {

    private static Configuration INSTANCE = null;

    public static final String EXOPLAYER = "exoplayer";
    public static final String PARAMETROS_URL_WEB = "parametros_url_web";

    private Boolean exoPlayer = true;
    private String parametrosUrlWeb = "";

    private Configuration() {
        super();
    }

    public static Configuration getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Configuration();
        }
        return INSTANCE;
    }

    public String getParametrosUrlWeb() {
        return parametrosUrlWeb;
    }

    public void setParametrosUrlWeb(String parametrosEspeciales) {
        this.parametrosUrlWeb = parametrosEspeciales;
    }

    public Boolean canUseExoPlayer() {
        return exoPlayer;
    }

    public void setExoPlayer(Boolean exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public void setParams(Map<String, String> params) {
        if (params != null) {
            // Only the exact value "true" enables ExoPlayer; "TRUE", "1" or a null mapping all set
            // it to false. Keys absent from the map leave the current value unchanged.
            if (params.containsKey(Configuration.EXOPLAYER)) {
                Configuration.getInstance().setExoPlayer(TextUtils.equals(params.get(Configuration.EXOPLAYER), "true"));
            }
            if (params.containsKey(Configuration.PARAMETROS_URL_WEB)) {
                // Stores the mapped value as is, which is null if the key maps to null.
                Configuration.getInstance().setParametrosUrlWeb(params.get(Configuration.PARAMETROS_URL_WEB));
            }
        }
    }
}
