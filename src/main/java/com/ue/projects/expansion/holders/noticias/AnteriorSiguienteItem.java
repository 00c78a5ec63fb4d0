package com.ue.projects.expansion.holders.noticias;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

/**
 * Detail cell with the texts of the "previous" and "next" links (either may be empty);
 * AnteriorSiguienteViewHolder shows it.
 */
public class AnteriorSiguienteItem extends CMSCell {

    private final String anterior;
    private final String siguiente;

    public AnteriorSiguienteItem(String anterior, String siguiente) {
        this.anterior = anterior;
        this.siguiente = siguiente;
    }

    public String getAnterior() {
        return anterior;
    }

    public String getSiguiente() {
        return siguiente;
    }
}
