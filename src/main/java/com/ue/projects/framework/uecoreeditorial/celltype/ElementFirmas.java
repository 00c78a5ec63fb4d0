/*
 * Holds the signatures and the publication date of an article detail as a CMS cell. Both values
 * are stored as passed, without checks or copies, so a null list or a null date reaches the
 * getters unchanged.
 */
package com.ue.projects.framework.uecoreeditorial.celltype;

import com.ue.projects.framework.uecmsparser.datatypes.noticia.FirmaItem;

import java.util.List;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

/**
 * Cell of an article detail with its signatures and its (formatted) publication date.
 */
public class ElementFirmas extends CMSCell {

    private final List<FirmaItem> firmas;
    private final String publishedAt;

    public ElementFirmas(List<FirmaItem> firmas, String publishedAt) {
        this.firmas = firmas;
        this.publishedAt = publishedAt;
    }

    public List<FirmaItem> getFirmas() {
        return firmas;
    }

    public String getPublishedAt() {
        return publishedAt;
    }
}
