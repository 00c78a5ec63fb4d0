package com.ue.projects.framework.uecmsparser.datatypes;

/**
 * Root of the CMS model: one cell of a list or of an article body (a list item, a paragraph
 * element, a title, the tags...).
 */
public abstract class CMSCell {

    protected boolean premium;

    public CMSCell() {
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
