/*
 * Binds a body paragraph: the ElementTexto text is set on one TextView through customSetText. Its
 * size is then reset from a base captured at construction plus the shared modifier.
 */
package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementTexto;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * A paragraph of an article's body (HTML text, links open in the browser).
 */
public class TextCellViewHolder extends UEViewHolder {

    protected TextView text;
    protected float initialTextFontSize;

    public TextCellViewHolder(View itemView) {
        super(itemView);
        text = DetailCellViews.text(itemView, R.id.ue_detail_text);
        // Cached once because setTextSize writes to this same view: reading the size on each bind
        // would add the modifier again, e.g. 16 px with a 2 px modifier would give 18, then 20.
        initialTextFontSize = DetailCellViews.textSize(text);
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    protected boolean hasToResizeTextSize() {
        return true;
    }

    public void onBindViewHolderTextCell(int position, CMSCell item) {
        // A view that was not found, or another cell type, returns without touching the text.
        if (text == null || !(item instanceof ElementTexto)) {
            return;
        }
        Utils.customSetText(getContext(), ((ElementTexto) item).getTexto(), text);
        if (hasToResizeTextSize()) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextFontSize + Utils.spToPx(getContext(), getTextSizeMod()));
        }
    }
}
