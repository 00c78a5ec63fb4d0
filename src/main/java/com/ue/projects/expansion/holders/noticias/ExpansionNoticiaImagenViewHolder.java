/*
 * Extends the library image cell with a footer caption built from the image's title and author.
 * The constructor hides the footer until a bind decides. onBindViewHolderImagenCell first lets the
 * superclass bind the image and listener, then fills the footer text and sets its visibility.
 */
package com.ue.projects.expansion.holders.noticias;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.ImagenViewHolder;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment;

public class ExpansionNoticiaImagenViewHolder extends ImagenViewHolder {

    protected TextView                                          mFooterTextView;

    public ExpansionNoticiaImagenViewHolder(@NonNull View itemView) {
        super(itemView);
        mFooterTextView = itemView.findViewById(R.id.ue_noticia_image_footer);
        if (mFooterTextView != null)
            mFooterTextView.setVisibility(View.GONE);
    }

    public static RecyclerView.ViewHolder onCreateViewHolderImagenCell(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_image, parent, false);
        return new ExpansionNoticiaImagenViewHolder(v);
    }

    @Override
    public void onBindViewHolderImagenCell(CMSCell cmsCell, final UECMSItemDetailFragment.OnCMSHolderActionListener mListener) {
        super.onBindViewHolderImagenCell(cmsCell, mListener);
        MultimediaImage item = (MultimediaImage) cmsCell;
        if (mFooterTextView != null){
            // A null title is treated as empty, so neither setText nor the span builder receives
            // null.
            String title = "";
            if (item.getTitle() != null){
                title = item.getTitle();
            }
            // Setting the plain title first means the title-only branch below needs no further
            // text change.
            mFooterTextView.setText(title);
            // With an author, the plain title is replaced by the styled title plus author text.
            // With only a title, the plain title is shown. With neither, the footer is hidden.
            if (!TextUtils.isEmpty(item.getAuthor())){
                // The same color resource is passed for both parts; the app's own Utils builder
                // decides how title and author are styled and joined.
                SpannableStringBuilder spannable = Utils.createImageFooterSpanableStringBuilder(getContext(), title, item.getAuthor(), R.color.detail_image_title, R.color.detail_image_title);
                mFooterTextView.setText(spannable);
                mFooterTextView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(title)) {
                mFooterTextView.setVisibility(View.VISIBLE);
            } else {
                mFooterTextView.setVisibility(View.GONE);
            }
        }
    }
}
