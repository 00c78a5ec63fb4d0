package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

/**
 * One element of an article paragraph (text, interview answer, list, YouTube video, ad slot...).
 */
public abstract class ParagraphElement extends CMSCell {

    private Integer numParagraph;

    public Integer getNumParagraph() {
        return numParagraph;
    }

    public void setNumParagraph(Integer numParagraph) {
        this.numParagraph = numParagraph;
    }
}
