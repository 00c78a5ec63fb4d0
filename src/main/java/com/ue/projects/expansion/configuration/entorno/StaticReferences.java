package com.ue.projects.expansion.configuration.entorno;

import com.ue.projects.expansion.configuracion.MainStaticReferences;

/**
 * Clase para definir las referencias estáticas, permanentes, para la aplicación
 */

@SuppressWarnings("ALL")
public final class StaticReferences extends MainStaticReferences {

    /**
     * Private constructor: the class only holds static references and is never instantiated.
     */
    private StaticReferences() {

    }

}
