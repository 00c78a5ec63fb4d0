package com.ue.projects.framework.uecoreeditorial.parser.urlToTab;

/** A native section tab a web URL maps to: the tab {@code idTab} of the section {@code idParent}. */
public class UrlElement {

    private final String idParent;
    private final String idTab;

    public UrlElement(String idParent, String idTab) {
        this.idParent = idParent;
        this.idTab = idTab;
    }

    public String getIdParent() {
        return idParent;
    }

    public String getIdTab() {
        return idTab;
    }
}
