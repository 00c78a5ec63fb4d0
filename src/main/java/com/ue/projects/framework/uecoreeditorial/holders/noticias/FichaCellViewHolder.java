/*
 * Lays out a fact sheet inside one container. Each bind clears it and adds an image row when the
 * sheet has a MultimediaImage. It then adds one text row per index of the subtitle and text lists,
 * pairing them by position. Each row's HTML is a bold subtitle followed by its text, set through
 * customSetText.
 */
package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementFicha;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.holders.DetailImages;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * A fact sheet (ficha): an optional image ({@link #getImageLayout()}) and one row
 * ({@link #getItemLayout()}) per subtitle and text, in {@link #getmFichaContainer()}.
 */
public class FichaCellViewHolder extends UEViewHolder {

    private final LinearLayout mContainer;

    public FichaCellViewHolder(View itemView) {
        super(itemView);
        // Looked up once; if the id is absent this is null and every bind and recycle does
        // nothing.
        mContainer = DetailCellViews.container(itemView, R.id.noticia_detail_ficha_cell_container);
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    protected boolean hasToResizeTextSize() {
        return true;
    }

    /** Layout of one text row: TextView noticia_detail_ficha_cell_item_text. */
    protected int getItemLayout() {
        return R.layout.ue_cell_ficha_item;
    }

    /** Layout of the image: ImageView noticia_detail_ficha_cell_item_image. */
    protected int getImageLayout() {
        return R.layout.ue_cell_ficha_image;
    }

    public LinearLayout getmFichaContainer() {
        return mContainer;
    }

    public void onBindViewHolderFichaCell(CMSCell cmsCell) {
        LinearLayout container = getmFichaContainer();
        if (container == null || !(cmsCell instanceof ElementFicha)) {
            return;
        }
        ElementFicha ficha = (ElementFicha) cmsCell;
        // Clearing first keeps rows of an earlier sheet out of this one when the holder is reused.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        if (ficha.getMultimediaImagen() != null) {
            View imageLayout = inflater.inflate(getImageLayout(), container, false);
            View image = imageLayout.findViewById(R.id.noticia_detail_ficha_cell_item_image);
            // The image row is added even when its view is not an ImageView; only the load is
            // skipped.
            if (image instanceof ImageView) {
                DetailImages.load((ImageView) image, ficha.getMultimediaImagen().getUrl());
            }
            container.addView(imageLayout);
        }
        // The longer list sets the row count and a null list counts as 0; e.g. 3 subtitles and 2
        // texts give 3 rows, the last with a subtitle only.
        int rows = Math.max(ficha.getSubtitles() != null ? ficha.getSubtitles().size() : 0, ficha.getTexts() != null ? ficha.getTexts().size() : 0);
        for (int i = 0; i < rows; i++) {
            // An index past the end of the shorter list yields null instead of throwing.
            String subtitle = ficha.getSubtitles() != null && i < ficha.getSubtitles().size() ? ficha.getSubtitles().get(i) : null;
            String text = ficha.getTexts() != null && i < ficha.getTexts().size() ? ficha.getTexts().get(i) : null;
            View row = inflater.inflate(getItemLayout(), container, false);
            View textView = row.findViewById(R.id.noticia_detail_ficha_cell_item_text);
            if (textView instanceof TextView) {
                // Example: subtitle Age with text 42 gives <b>Age</b> 42; a subtitle alone gives
                // only the bold part; a text alone is used as is; with neither the row is still
                // added with an empty string.
                String html = subtitle != null ? "<b>" + subtitle + "</b>" + (text != null ? " " + text : "") : (text != null ? text : "");
                Utils.customSetText(getContext(), html, (TextView) textView);
            }
            container.addView(row);
        }
    }

    @Override
    public void recycleHolder() {
        // Empties the container on recycling so no rows of the last sheet stay attached.
        if (getmFichaContainer() != null) {
            getmFichaContainer().removeAllViews();
        }
    }
}
