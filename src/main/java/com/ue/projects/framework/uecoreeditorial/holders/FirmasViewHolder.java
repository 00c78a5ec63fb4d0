/*
 * Binds an article's signatures and publication date. Each bind clears the signatures container
 * and adds one new TextView per author, then sets the date. The container and the date view come
 * from DetailCellViews, and both text sizes are the date view's layout size plus the shared reader
 * offset. recycleHolder empties both, so a reused row shows no stale authors.
 */
package com.ue.projects.framework.uecoreeditorial.holders;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.FirmaItem;
import com.ue.projects.framework.uecoreeditorial.celltype.ElementFirmas;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * Signatures (one row per author) and publication date of an article detail.
 */
public class FirmasViewHolder extends UEViewHolder {

    private final LinearLayout mContainer;
    private final TextView mDate;
    protected float initialAuthorTextFontSize;
    protected float initialDateTextFontSize;

    public FirmasViewHolder(View itemView) {
        super(itemView);
        mContainer = DetailCellViews.container(itemView, R.id.ue_cms_item_detail_firmas_container);
        mDate = DetailCellViews.text(itemView, R.id.ue_cms_item_detail_date);
        initialDateTextFontSize = DetailCellViews.textSize(mDate);
        // Author rows are TextViews made in code with no layout size of their own, so they take
        // the date's layout size as their base.
        initialAuthorTextFontSize = initialDateTextFontSize;
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    protected boolean hasToResizeTextSize() {
        return true;
    }

    public LinearLayout getSignaturesContainer() {
        return mContainer;
    }

    public TextView getDateText() {
        return mDate;
    }

    public void onBindViewHolderFirmas(int position, CMSCell cmsCell) {
        if (!(cmsCell instanceof ElementFirmas)) {
            return;
        }
        ElementFirmas firmas = (ElementFirmas) cmsCell;
        LinearLayout container = getSignaturesContainer();
        if (container != null) {
            // Clearing first keeps authors from piling up when the same holder is bound again.
            container.removeAllViews();
            if (firmas.getFirmas() != null) {
                for (FirmaItem firma : firmas.getFirmas()) {
                    // A null name becomes empty, so the join below never prints null.
                    String name = firma.getName() != null ? firma.getName().toUpperCase() : "";
                    String location = firma.getLocation();
                    TextView author = new TextView(container.getContext());
                    // Name and location are joined with three spaces, so name "x" with location
                    // "Madrid" gives "X   Madrid". With only one of them, that one is shown alone;
                    // with neither, the row is empty.
                    author.setText(TextUtils.isEmpty(location) ? name : (name.isEmpty() ? location : name + "   " + location));
                    // A base of 0 means there was no date view; the authors then keep the default
                    // TextView size rather than get the offset alone.
                    if (hasToResizeTextSize() && initialAuthorTextFontSize > 0) {
                        author.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialAuthorTextFontSize + Utils.spToPx(getContext(), getTextSizeMod()));
                    }
                    container.addView(author);
                }
            }
        }
        TextView date = getDateText();
        if (date != null) {
            date.setText(firmas.getPublishedAt());
            if (hasToResizeTextSize()) {
                date.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialDateTextFontSize + Utils.spToPx(getContext(), getTextSizeMod()));
            }
        }
    }

    @Override
    public void recycleHolder() {
        // Uses the getters rather than the fields, so views returned by an overriding subclass are
        // cleared as well.
        if (getSignaturesContainer() != null) {
            getSignaturesContainer().removeAllViews();
        }
        if (getDateText() != null) {
            getDateText().setText(null);
        }
    }
}
