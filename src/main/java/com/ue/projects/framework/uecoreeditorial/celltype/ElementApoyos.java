/*
 * Holds the support boxes of an article detail as a CMS cell; the list is stored as passed,
 * without a check or a copy, so a null list reaches getApoyos unchanged.
 */
package com.ue.projects.framework.uecoreeditorial.celltype;

import com.ue.projects.framework.uecmsparser.datatypes.noticia.ApoyoItem;

import java.util.List;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

/**
 * Cell of an article detail with its support boxes.
 */
public class ElementApoyos extends CMSCell {

    private final List<ApoyoItem> apoyos;

    public ElementApoyos(List<ApoyoItem> apoyos) {
        this.apoyos = apoyos;
    }

    public List<ApoyoItem> getApoyos() {
        return apoyos;
    }
}
