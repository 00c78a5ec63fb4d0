/*
 * Body element for a "ficha" entry. Its image is resolved like ElementAlbum's, from the item's
 * multimedia by the "image" id, and is null if that id is absent or not an image. It also holds
 * the string lists read from "subtitles" and "texts".
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;

import java.util.List;

public class ElementFicha extends ParagraphElement {

    private MultimediaImage multimediaImagen;
    private List<String> subtitles;
    private List<String> texts;

    public ElementFicha() {
    }

    public MultimediaImage getMultimediaImagen() {
        return multimediaImagen;
    }

    public void setMultimediaImagen(MultimediaImage multimediaImagen) {
        this.multimediaImagen = multimediaImagen;
    }

    public List<String> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<String> subtitles) {
        this.subtitles = subtitles;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }
}
