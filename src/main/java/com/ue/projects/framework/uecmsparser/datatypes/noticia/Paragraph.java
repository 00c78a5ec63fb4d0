/*
 * One body paragraph of a NoticiaItem: its number and its elements in order.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia;

import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ParagraphElement;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {

    /**
     * The parser uses "numParagraph" when present, otherwise the paragraph's position plus one,
     * and copies it onto each of its elements.
     */
    private Integer numParagraph;
    private List<ParagraphElement> elements;

    public Paragraph() {
    }

    public Integer getNumParagraph() {
        return numParagraph;
    }

    public void setNumParagraph(Integer numParagraph) {
        this.numParagraph = numParagraph;
    }

    public List<ParagraphElement> getElements() {
        return elements;
    }

    public void setElements(List<ParagraphElement> elements) {
        this.elements = elements;
    }
}
