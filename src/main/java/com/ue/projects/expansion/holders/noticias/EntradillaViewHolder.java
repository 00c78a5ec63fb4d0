/*
 * Extends the framework lead-paragraph holder so that, after the parent bind, it renders the lead
 * text from HTML and applies the reader's text-size adjustment on top of the stored initial font
 * size.
 */
package com.ue.projects.expansion.holders.noticias;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementEntradilla;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

public class EntradillaViewHolder extends com.ue.projects.framework.uecoreeditorial.holders.EntradillaViewHolder {

    public EntradillaViewHolder(View itemView) {
        super(itemView);
    }

    public static RecyclerView.ViewHolder onCreateViewHolderEntradilla(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.noticia_detail_entradilla_cell, parent, false);
        return new EntradillaViewHolder(view);
    }

    @Override
    public void onBindViewHolderEntradilla(int position, CMSCell cell) {
        super.onBindViewHolderEntradilla(position, cell);
        // This cast throws ClassCastException if the cell is not an ElementEntradilla; the parent
        // bind has already run by then.
        ElementEntradilla elementEntradilla = (ElementEntradilla) cell;
        if (entradilla != null) {
            // With an Activity context the shared customSetText helper fills the view; any other
            // context falls back to plain Html.fromHtml parsing.
            if (getContext() instanceof Activity) {
                Utils.customSetText(getContext(), elementEntradilla.getEntradilla(), entradilla);
            } else {
                entradilla.setText(Html.fromHtml(elementEntradilla.getEntradilla()));
            }
            if (hasToResizeTextSize()) {
                // The size is set in pixels as the stored initial size plus getTextSizeMod()
                // converted from sp. Because it always starts from the initial size, repeated
                // binds don't compound the change.
                entradilla.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialEntradillaFontSize + Utils.spToPx(entradilla.getContext(), getTextSizeMod()));
            }
        }
    }
}
