/*
 * Body element for a "youtube" entry, holding only the video id string read from "videoId".
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

public class ElementYoutube extends ParagraphElement {

    private String videoId;

    public ElementYoutube() {
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
