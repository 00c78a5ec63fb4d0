/*
 * Binds the lead paragraph of an article detail to a TextView found or created by DetailCellViews,
 * and sizes it from its layout size plus the reader's shared offset.
 */
package com.ue.projects.framework.uecoreeditorial.holders;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementEntradilla;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * Lead paragraph (entradilla) of an article detail.
 */
public class EntradillaViewHolder extends UEViewHolder {

    protected TextView entradilla;
    /** Size (px) of the lead text in the layout, before the reader's offset. */
    protected float initialEntradillaFontSize;

    public EntradillaViewHolder(View itemView) {
        super(itemView);
        entradilla = DetailCellViews.text(itemView, R.id.ue_detail_entradilla);
        // Read once here, so each bind sets base plus offset instead of adding the offset again to
        // a size it has already changed.
        initialEntradillaFontSize = DetailCellViews.textSize(entradilla);
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    /** True when the text follows the reader's text size. */
    protected boolean hasToResizeTextSize() {
        return true;
    }

    public void onBindViewHolderEntradilla(int position, CMSCell cell) {
        // Other cell types are ignored; the view is null only when the row is not a ViewGroup and
        // has no such id.
        if (entradilla == null || !(cell instanceof ElementEntradilla)) {
            return;
        }
        Utils.customSetText(getContext(), ((ElementEntradilla) cell).getEntradilla(), entradilla);
        if (hasToResizeTextSize()) {
            // Example: a 16 px base with an offset whose spToPx is 4 px gives 20 px. Subclasses
            // can turn resizing off by overriding hasToResizeTextSize.
            entradilla.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialEntradillaFontSize + Utils.spToPx(getContext(), getTextSizeMod()));
        }
    }
}
