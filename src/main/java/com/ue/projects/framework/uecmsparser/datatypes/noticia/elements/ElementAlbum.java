/*
 * Body element for an "album" entry. Its image is the item's multimedia entry named by "image", or
 * null when that id is missing or not an image.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;

public class ElementAlbum extends ParagraphElement {

    private MultimediaImage multimediaImagen;

    public ElementAlbum() {
    }

    public MultimediaImage getMultimediaImagen() {
        return multimediaImagen;
    }

    public void setMultimediaImagen(MultimediaImage multimediaImagen) {
        this.multimediaImagen = multimediaImagen;
    }
}
