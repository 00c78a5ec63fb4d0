package com.ue.projects.expansion.activities;

import com.ue.projects.expansion.configuracion.MainStaticReferences;

/**
 * Terms of use page (Ajustes), shown in the WebViewActivity web view.
 */
public class TerminosActivity extends WebViewActivity {

    @Override
    protected String getLoadUrl() {
        return MainStaticReferences.URL_TERMINOS;
    }
}
