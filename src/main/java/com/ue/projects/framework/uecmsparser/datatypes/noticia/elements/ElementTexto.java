/*
 * Body element holding one text string, read from the "texto" key of a "texto" element.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

public class ElementTexto extends ParagraphElement {

    private String texto;

    public ElementTexto() {
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
