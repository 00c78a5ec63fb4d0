/*
 * One summary of an article, with a text and a multimedia id copied from a "sumarios" entry; the
 * parser keeps the id as a string and does not look it up.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

public class Sumario extends CMSCell {

    private String idMultimedia;
    private String texto;

    public Sumario() {
    }

    public String getIdMultimedia() {
        return idMultimedia;
    }

    public void setIdMultimedia(String idMultimedia) {
        this.idMultimedia = idMultimedia;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
