/*
 * Binds the title and section line of an article detail, both parsed as HTML, into TextViews found
 * or created by DetailCellViews. Each text size is its layout size plus the shared reader offset,
 * so a bind after the offset changes resizes both.
 */
package com.ue.projects.framework.uecoreeditorial.holders;

import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecoreeditorial.celltype.ElementTitulo;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * Title cell of an article detail: the cintillo (section text) and the title.
 */
public class TituloViewHolder extends UEViewHolder {

    protected TextView mSectionText;
    protected TextView mTitleText;
    protected float initialTitleTextFontSize;
    protected float initialSectionTextFontSize;

    public TituloViewHolder(View itemView) {
        super(itemView);
        mSectionText = DetailCellViews.text(itemView, R.id.ue_detail_section);
        mTitleText = DetailCellViews.text(itemView, R.id.ue_detail_title);
        // Bases are read once from the layout; a view that is missing gives 0.
        initialTitleTextFontSize = DetailCellViews.textSize(mTitleText);
        initialSectionTextFontSize = DetailCellViews.textSize(mSectionText);
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    protected boolean hasToResizeTextSize() {
        return true;
    }

    public void onBindViewHolderTitle(int position, CMSCell item) {
        if (!(item instanceof ElementTitulo)) {
            return;
        }
        ElementTitulo titulo = (ElementTitulo) item;
        if (mTitleText != null) {
            // A null title is shown as empty text.
            mTitleText.setText(titulo.getTitulo() != null ? Html.fromHtml(titulo.getTitulo()) : "");
            if (hasToResizeTextSize()) {
                mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTitleTextFontSize + Utils.spToPx(getContext(), getTextSizeMod()));
            }
        }
        if (mSectionText != null) {
            // A null or empty cintillo hides the line, and a non-empty one sets it visible again,
            // which matters when a holder hidden by an earlier bind is reused.
            if (TextUtils.isEmpty(titulo.getCintillo())) {
                mSectionText.setVisibility(View.GONE);
            } else {
                mSectionText.setText(Html.fromHtml(titulo.getCintillo()));
                mSectionText.setVisibility(View.VISIBLE);
                if (hasToResizeTextSize()) {
                    // The section is resized only when it is shown; a hidden one keeps its last
                    // size until a later bind shows it.
                    mSectionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSectionTextFontSize + Utils.spToPx(getContext(), getTextSizeMod()));
                }
            }
        }
    }
}
