/*
 * Shows a CMS list item as one styled line: its cintillo (or a default label) in upper case, a
 * space, then the item title, with a separate text appearance for each part.
 */
package com.ue.projects.expansion.holders;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListInteractionListener;

public class CDBItemViewHolder extends UEViewHolder {

    protected TextView mTextView;

    public CDBItemViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.noticias_item_section);
    }

    public static CDBItemViewHolder onCreate(ViewGroup viewGroup, int viewType) {
        return new CDBItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.noticias_cdb_item, viewGroup, false));
    }

    /**
     * The label falls back to the string resource when the item has no cintillo, and a click
     * reports the bound position to the listener if one is given.
     */
    public void onBind(final int position, CMSItem item, final UECMSListInteractionListener mListener) {
        String titulo = getContext().getString(R.string.cronica_bolsa);
        if (item.getCintillo() != null) {
            titulo = item.getCintillo();
        }

        if (mListener != null) {
            itemView.setOnClickListener(view -> mListener.onNoticiaClick(position, itemView));
        }

        SpannableString ss1 = new SpannableString(titulo.toUpperCase() + " " + item.getTitulo());
        // For label "BOLSA" and title "Sube", the first span covers 0 to 5 and the second covers 5
        // to 10, so the separating space takes the title style.
        ss1.setSpan(new TextAppearanceSpan(getContext(), R.style.noticia_cronica_title), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new TextAppearanceSpan(getContext(), R.style.noticia_cronica_subtitle), titulo.length(), ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(ss1, TextView.BufferType.SPANNABLE);
    }

    @Override
    public boolean hasToPreload() {
        return false;
    }

    @Override
    public void recycleHolder() {
    }

}
