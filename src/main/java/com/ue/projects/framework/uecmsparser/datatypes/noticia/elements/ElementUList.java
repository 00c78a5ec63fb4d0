/*
 * Body element for a "ulist" entry, holding the strings of its "texts" array as list entries.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

import java.util.List;

public class ElementUList extends ParagraphElement {

    private List<String> texts;

    public ElementUList() {
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }
}
