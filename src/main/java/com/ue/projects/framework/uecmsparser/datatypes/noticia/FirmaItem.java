/*
 * Holds one byline of a CMS item: name, location and photo, each a string copied from a "firmas"
 * entry and appended to the item's firmas list in feed order.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia;

public class FirmaItem {

    private String name;
    private String location;
    private String photo;

    public FirmaItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
