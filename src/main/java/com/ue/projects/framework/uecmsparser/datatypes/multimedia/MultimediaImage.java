/*
 * Image variant of Multimedia: URL, description, icon marker and pixel size, as the parser reads
 * them from any multimedia entry whose type is not "video".
 */
package com.ue.projects.framework.uecmsparser.datatypes.multimedia;

public class MultimediaImage extends Multimedia {

    private String url;
    private String description;
    private String hasIcon;
    /**
     * Width and height are 0 when the feed leaves them out, since the parser reads them with a
     * default of 0.
     */
    private int width;
    private int height;

    public MultimediaImage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Icon shown over the image ("video", "album"...), or {@link Multimedia#Companion} DEFAULT_HASICON_NONE. */
    public String getHasIcon() {
        return hasIcon;
    }

    public void setHasIcon(String hasIcon) {
        this.hasIcon = hasIcon;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
