/*
 * One tag of a CMS item: id, display name and autocover URL, each copied from a "tags" entry and
 * appended to the item's tags list in feed order.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia;

public class Tag {

    private String idTag;
    private String nameTag;
    private String autocoverUrl;

    public Tag() {
    }

    public String getIdTag() {
        return idTag;
    }

    public void setIdTag(String idTag) {
        this.idTag = idTag;
    }

    public String getNameTag() {
        return nameTag;
    }

    public void setNameTag(String nameTag) {
        this.nameTag = nameTag;
    }

    public String getAutocoverUrl() {
        return autocoverUrl;
    }

    public void setAutocoverUrl(String autocoverUrl) {
        this.autocoverUrl = autocoverUrl;
    }
}
