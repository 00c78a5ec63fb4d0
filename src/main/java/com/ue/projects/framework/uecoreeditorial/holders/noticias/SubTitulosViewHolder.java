/*
 * Renders an article summary line. Each bind clears the subtitle container and inflates one row.
 * It colours the row's text and links from the two colour resources, then sets the Sumario text
 * through customSetText, whose link taps reach the listener as URLs. Subclasses can override the
 * layout and colour getters to supply other resources; recycleHolder empties the container.
 */
package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Sumario;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * A summary line (Sumario) of an article, shown under the title: one row of
 * {@link #getSubtitleItemLayoutResource()} in {@link #getSubtitleContainer()}, in the default
 * colour with its links in the highlight colour; a tapped link goes to the listener's
 * onSubtituloClick.
 */
public class SubTitulosViewHolder extends UEViewHolder {

    public SubTitulosViewHolder(View itemView) {
        super(itemView);
    }

    public int getDefaultColorResource() {
        return R.color.ue_detail_text;
    }

    public int getHighlightColorResource() {
        return R.color.ue_detail_highlight;
    }

    /** Layout of one line; its TextView is ue_cms_item_detail_subtitle (or the layout's root). */
    public int getSubtitleItemLayoutResource() {
        return R.layout.ue_cell_subtitles_item;
    }

    public LinearLayout getSubtitleContainer() {
        // Looked up on every call rather than cached, so callers must handle null when the view
        // has no such container.
        return DetailCellViews.container(itemView, R.id.ue_cms_item_detail_subtitle_container);
    }

    public void onBindViewHolderSubTitulos(CMSCell cell, final UECMSItemDetailFragment.OnCMSHolderActionListener listener) {
        LinearLayout container = getSubtitleContainer();
        if (container == null || !(cell instanceof Sumario)) {
            return;
        }
        // Only one line is kept; clearing stops a rebound holder from stacking summaries.
        container.removeAllViews();
        View row = LayoutInflater.from(container.getContext()).inflate(getSubtitleItemLayoutResource(), container, false);
        // The row layout may be the TextView itself; otherwise its child with the subtitle id is
        // used, and if neither exists the row is still added without text.
        TextView text = row instanceof TextView ? (TextView) row : DetailCellViews.text(row, R.id.ue_cms_item_detail_subtitle);
        if (text != null) {
            text.setTextColor(ContextCompat.getColor(getContext(), getDefaultColorResource()));
            text.setLinkTextColor(ContextCompat.getColor(getContext(), getHighlightColorResource()));
            // A null listener makes a link tap do nothing instead of failing.
            Utils.customSetText(getContext(), ((Sumario) cell).getTexto(), text, url -> {
                if (listener != null) listener.onSubtituloClick(url);
            });
        }
        container.addView(row);
    }

    @Override
    public void recycleHolder() {
        if (getSubtitleContainer() != null) {
            getSubtitleContainer().removeAllViews();
        }
    }
}
