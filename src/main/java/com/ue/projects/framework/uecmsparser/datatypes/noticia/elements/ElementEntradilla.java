/*
 * Body element holding a lead text, read from the "entradilla" key of an element whose type is
 * "entradilla".
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

public class ElementEntradilla extends ParagraphElement {

    private String entradilla;

    public ElementEntradilla() {
    }

    public String getEntradilla() {
        return entradilla;
    }

    public void setEntradilla(String entradilla) {
        this.entradilla = entradilla;
    }
}
