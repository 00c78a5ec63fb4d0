/*
 * Adds a caption to the body image cell: the parent method binds the image and its click first,
 * then the title and author TextViews below it are filled from the same MultimediaImage.
 */
package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment;

/**
 * The main image of an article detail, with its title and author under it.
 */
public class ImagenPrincipalVerticalViewHolder extends ImagenViewHolder {

    private final TextView mTitle;
    private final TextView mAuthor;

    public ImagenPrincipalVerticalViewHolder(View itemView) {
        super(itemView);
        // Either lookup may return null; that caption view is then skipped on bind.
        mTitle = DetailCellViews.text(itemView, R.id.ue_detail_image_title);
        mAuthor = DetailCellViews.text(itemView, R.id.ue_detail_image_author);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getAuthor() {
        return mAuthor;
    }

    public void onBindViewHolderImagenPrincipal(MultimediaImage image, UECMSItemDetailFragment.OnCMSHolderActionListener listener) {
        onBindViewHolderImagenCell(image, listener);
        if (mTitle != null) {
            mTitle.setText(image.getTitle());
            // An empty or null title hides the view, so it leaves no blank gap under the image;
            // the author below is handled the same way.
            mTitle.setVisibility(TextUtils.isEmpty(image.getTitle()) ? View.GONE : View.VISIBLE);
        }
        if (mAuthor != null) {
            mAuthor.setText(image.getAuthor());
            mAuthor.setVisibility(TextUtils.isEmpty(image.getAuthor()) ? View.GONE : View.VISIBLE);
        }
    }
}
