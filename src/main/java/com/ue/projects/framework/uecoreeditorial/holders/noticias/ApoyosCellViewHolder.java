/*
 * Builds the support-box list of an article: each bind clears a container and inflates one row per
 * ApoyoItem, then fills the row's title and description through bindText. Base font sizes are read
 * once in the constructor from a sample row. Each bound text gets that base plus the shared size
 * modifier unless hasToResizeTextSize is overridden to return false.
 */
package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.ApoyoItem;
import com.ue.projects.framework.uecoreeditorial.celltype.ElementApoyos;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * Support boxes (apoyos) of an article: one row of {@link #getItemLayout()} per box, with its
 * title and text.
 */
public class ApoyosCellViewHolder extends UEViewHolder {

    protected float initialItemTitleTextFontSize;
    protected float initialItemTextFontSize;

    public ApoyosCellViewHolder(View itemView) {
        super(itemView);
        // The sample is inflated with no parent and never attached; it exists only so the base
        // sizes of both TextViews can be read before any row is bound.
        View sample = LayoutInflater.from(itemView.getContext()).inflate(getItemLayout(), null);
        initialItemTitleTextFontSize = DetailCellViews.textSize((TextView) sample.findViewById(R.id.noticia_detail_apoyos_cell_item_title_text));
        initialItemTextFontSize = DetailCellViews.textSize((TextView) sample.findViewById(R.id.noticia_detail_apoyos_cell_item_text));
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    protected boolean hasToResizeTextSize() {
        return true;
    }

    /** Layout of one box: TextViews noticia_detail_apoyos_cell_item_title_text and _text. */
    protected int getItemLayout() {
        return R.layout.ue_cell_apoyos_item;
    }

    public void onBindViewHolderApoyosCell(int position, CMSCell cell) {
        if (!(cell instanceof ElementApoyos) || ((ElementApoyos) cell).getApoyos() == null) {
            return;
        }
        LinearLayout container = DetailCellViews.container(itemView, R.id.noticia_detail_apoyos_cell_container);
        if (container == null) {
            return;
        }
        // Cleared first because the holder is reused; without this, rows of an earlier cell would
        // stay above the new ones.
        container.removeAllViews();
        for (ApoyoItem apoyo : ((ElementApoyos) cell).getApoyos()) {
            // Inflated against the container but not attached, so the row gets the container's
            // layout params and is added only after both texts are set.
            View row = LayoutInflater.from(container.getContext()).inflate(getItemLayout(), container, false);
            bindText((TextView) row.findViewById(R.id.noticia_detail_apoyos_cell_item_title_text), apoyo.getTitulo(), initialItemTitleTextFontSize);
            bindText((TextView) row.findViewById(R.id.noticia_detail_apoyos_cell_item_text), apoyo.getDescripcion(), initialItemTextFontSize);
            container.addView(row);
        }
    }

    private void bindText(TextView textView, String html, float initialSize) {
        if (textView == null) {
            return;
        }
        // A null or empty title or description hides its TextView, so a box with only a
        // description shows no blank title line.
        if (TextUtils.isEmpty(html)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        // Newlines become br tags because the string is passed to customSetText as HTML, where a
        // bare newline does not break the line.
        Utils.customSetText(getContext(), html.replace("\n", "<br/>"), textView);
        if (hasToResizeTextSize()) {
            // Example: a sample size of 16 px plus a modifier that Utils.spToPx turns into 3 px
            // gives 19 px; the base is always the cached sample size, never the row's current
            // size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSize + Utils.spToPx(getContext(), getTextSizeMod()));
        }
    }
}
