package com.ue.projects.expansion.interfaces;

import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;

/**
 * Interfaz para recibir las respuesta
 * cuando se pulsa sobre el icono de favoritos
 * en cierto CMSItem y se tiene que saber su estado
 * en la Base de Datos
 */
public interface OnFavInteractionListener {

    /**
     * Comprueba si existe o no
     * cierto CMSItem en la Base de Datos
     *
     * @param cmsItem CMSItem a comprobar
     * @return Si el CMSItem esta o no contenido en la Base de Datos
     */
    boolean onCMSItemFavClicked(CMSItem cmsItem);

}
