package com.ue.projects.expansion.activities;

import com.ue.projects.expansion.configuracion.MainStaticReferences;

/**
 * Privacy policy page (Ajustes), shown in the WebViewActivity web view.
 */
public class PoliticaActivity extends WebViewActivity {

    @Override
    protected String getLoadUrl() {
        return MainStaticReferences.URL_POLITICA;
    }
}
