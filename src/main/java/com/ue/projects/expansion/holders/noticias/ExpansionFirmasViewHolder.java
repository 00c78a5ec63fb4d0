/*
 * Renders the byline cell: one inflated row per signature in a LinearLayout, then the publication
 * date in a separate TextView. The constructor finds both views and measures a sample row's author
 * text size into a superclass size field. Bind adds the rows and, when hasToResizeTextSize allows,
 * scales the author and date sizes from base values. recycleHolder clears the date and removes the
 * rows so the next bind starts empty.
 */
package com.ue.projects.expansion.holders.noticias;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecoreeditorial.celltype.ElementFirmas;
import com.ue.projects.framework.uecoreeditorial.holders.FirmasViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

public class ExpansionFirmasViewHolder extends FirmasViewHolder {

    private LinearLayout                    mSignaturesContainer;
    private TextView                        mDateText;

    /**
     * initViewHolder runs after super, so the view lookups and the base author size use this
     * class's layout ids.
     */
    public ExpansionFirmasViewHolder(@NonNull View itemView) {
        super(itemView);
        initViewHolder(itemView);
    }

    private void initViewHolder(View itemView){
        mSignaturesContainer = (LinearLayout) itemView.findViewById(R.id.ue_cms_item_detail_firmas_container);
        mDateText = (TextView) itemView.findViewById(R.id.ue_cms_item_detail_date);
        if (mSignaturesContainer != null){
            // A detached sample row is inflated only to read the author TextView's default pixel
            // size. Later resizing adds the modifier to this base and not to a size that is
            // already scaled.
            View layout = LayoutInflater.from(mSignaturesContainer.getContext()).inflate(R.layout.ue_cell_firmas_item, null);
            if (layout != null){
                TextView textSample = (TextView) layout.findViewById(R.id.ue_cms_item_detail_author);
                if (textSample != null){
                    initialAuthorTextFontSize = textSample.getTextSize();
                }
            }
        }

    }

    /**
     * viewType and paywallIsShown fit the factory signature but do not change the holder that is
     * built.
     */
    public static RecyclerView.ViewHolder onCreateViewHolderFirmas(@NonNull ViewGroup parent, int viewType, boolean paywallIsShown) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_firmas, parent, false);
        return new ExpansionFirmasViewHolder(v);
    }

    @Override
    public void recycleHolder() {
        if (mDateText != null){
            // Pending composing text is dropped before the text is nulled, so a reused holder
            // shows no stale date.
            mDateText.clearComposingText();
            mDateText.setText(null);
        }
        if (mSignaturesContainer != null){
            mSignaturesContainer.removeAllViews();
        }
    }

    @Override
    public void onBindViewHolderFirmas(int position, CMSCell cmsCell) {
        // The cast assumes only ElementFirmas cells are bound here.
        ElementFirmas elementFirmas = (ElementFirmas) cmsCell;
        if (mSignaturesContainer != null) {
            if (elementFirmas.getFirmas() != null) {
                for (int i = 0; i < elementFirmas.getFirmas().size(); i++) {
                    View itemLayout = LayoutInflater.from(mSignaturesContainer.getContext()).inflate(R.layout.ue_cell_firmas_item, null);
                    // Obter elementos de firma
                    TextView authorTextView = (TextView) itemLayout.findViewById(R.id.ue_cms_item_detail_author);
                    String name = elementFirmas.getFirmas().get(i).getName();
                    String location = elementFirmas.getFirmas().get(i).getLocation();
                    // Builds the line for each signature. Name "equipo" with location "Madrid"
                    // gives "EQUIPO   Madrid", and the name alone gives "EQUIPO". With no name,
                    // the location is kept as is, and a null or empty location becomes an empty
                    // string.
                    if (!TextUtils.isEmpty(name)) {
                        location = name.toUpperCase() + (TextUtils.isEmpty(location) ? "" : "   " + location);
                    } else {
                        if (TextUtils.isEmpty(location)) {
                            location = "";
                        }
                    }
                    // Aplicar texto sobre vista
                    authorTextView.setText(location);
                    authorTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    if (hasToResizeTextSize()) {
                        authorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialAuthorTextFontSize + Utils.spToPx(authorTextView.getContext(), getTextSizeMod()));
                    }
                    mSignaturesContainer.addView(itemLayout);
                }
            }

            // The date is set even when the signature list is null, as long as the container
            // exists.
            if (mDateText != null){
                mDateText.setText(elementFirmas.getPublishedAt());
                if (hasToResizeTextSize()) {
                    mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialDateTextFontSize + Utils.spToPx(mDateText.getContext(), getTextSizeMod()));
                }
            }
        }
    }

    @Override
    public LinearLayout getSignaturesContainer(){
        return this.mSignaturesContainer;
    }

    @Override
    public TextView getDateText(){
        return this.mDateText;
    }

}
