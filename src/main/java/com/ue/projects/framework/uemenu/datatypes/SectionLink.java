package com.ue.projects.framework.uemenu.datatypes;

/**
 * A link from a list to a menu section ({@code idParent}/{@code idNav}) or to a web page
 * ({@code urlWebview}); {@code position} is its place for tracking, -1 when not tracked.
 */
public class SectionLink {
    private final String idEvent;
    private final String idParent;
    private final String idNav;
    private final String urlWebview;
    private final int position;

    public SectionLink(String idEvent, String idParent, String idNav, String urlWebview, int position) {
        this.idEvent = idEvent;
        this.idParent = idParent;
        this.idNav = idNav;
        this.urlWebview = urlWebview;
        this.position = position;
    }

    public String getIdEvent() { return idEvent; }
    public String getIdParent() { return idParent; }
    public String getIdNav() { return idNav; }
    public String getUrlWebview() { return urlWebview; }
    public int getPosition() { return position; }
}
