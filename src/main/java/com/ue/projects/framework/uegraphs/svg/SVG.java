package com.ue.projects.framework.uegraphs.svg;

import android.graphics.Picture;

/** A parsed SVG document, recorded as a Picture (drawn e.g. through a PictureDrawable). */
public class SVG {

    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
