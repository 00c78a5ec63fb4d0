/*
 * Draws a bulleted list: each bind clears the list container and adds one row per string of the
 * ElementUList. Each row is set through customSetText with a bullet character and a space in
 * front. The container is found by id on each bind and again on recycling, so a layout without it
 * makes both do nothing.
 */
package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementUList;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * A bulleted list of an article's body: one row of {@link #getItemLayout()} per entry.
 */
public class UListCellViewHolder extends UEViewHolder {

    public UListCellViewHolder(View itemView) {
        super(itemView);
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    protected boolean hasToResizeTextSize() {
        return true;
    }

    /** Layout of one entry: TextView noticia_detail_ulist_cell_item_text. */
    protected int getItemLayout() {
        return R.layout.ue_cell_ulist_item;
    }

    public void onBindViewHolderUListCell(int position, CMSCell cmsCell) {
        // Another cell type or a null list leaves the container as it was.
        if (!(cmsCell instanceof ElementUList) || ((ElementUList) cmsCell).getTexts() == null) {
            return;
        }
        LinearLayout container = DetailCellViews.container(itemView, R.id.noticia_detail_ulist_cell_container);
        if (container == null) {
            return;
        }
        // Clearing first keeps entries of a previously bound list from staying in the reused
        // holder.
        container.removeAllViews();
        for (String text : ((ElementUList) cmsCell).getTexts()) {
            View row = LayoutInflater.from(container.getContext()).inflate(getItemLayout(), container, false);
            View textView = row.findViewById(R.id.noticia_detail_ulist_cell_item_text);
            // A row whose view with this id is not a TextView is still added, without text.
            if (textView instanceof TextView) {
                Utils.customSetText(getContext(), "\u2022 " + text, (TextView) textView);
            }
            container.addView(row);
        }
    }

    @Override
    public void recycleHolder() {
        // Found again here rather than cached; the instanceof check also covers a null result.
        View container = itemView.findViewById(R.id.noticia_detail_ulist_cell_container);
        if (container instanceof LinearLayout) {
            ((LinearLayout) container).removeAllViews();
        }
    }
}
