package com.ue.projects.framework.uecoreeditorial.celltype;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

/**
 * Title cell of an article detail: the title and the cintillo above it.
 */
public class ElementTitulo extends CMSCell {

    private final String titulo;
    private final String cintillo;

    public ElementTitulo(String titulo, String cintillo) {
        this.titulo = titulo;
        this.cintillo = cintillo;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getCintillo() {
        return cintillo;
    }
}
