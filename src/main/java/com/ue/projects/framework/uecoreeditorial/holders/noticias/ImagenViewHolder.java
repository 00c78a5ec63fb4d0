/*
 * Binds an image cell of an article body: the URL of a MultimediaImage goes to DetailImages.load.
 * When the view exists, a tap sends the view and that image to the listener's onNoticiaImageClick.
 */
package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.view.View;
import android.widget.ImageView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecoreeditorial.holders.DetailImages;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment;

/**
 * An image inside an article's body (a MultimediaImage cell); tapping it goes to the listener.
 */
public class ImagenViewHolder extends UEViewHolder {

    protected ImageView mImage;

    public ImagenViewHolder(View itemView) {
        super(itemView);
        mImage = DetailImages.image(itemView, R.id.ue_detail_image);
    }

    public void onBindViewHolderImagenCell(CMSCell cmsCell, final UECMSItemDetailFragment.OnCMSHolderActionListener mListener) {
        // Any other cell type returns before loading or setting a click.
        if (!(cmsCell instanceof MultimediaImage)) {
            return;
        }
        final MultimediaImage image = (MultimediaImage) cmsCell;
        DetailImages.load(mImage, image.getUrl());
        if (mImage != null) {
            // The click listener is replaced on each bind, so a reused holder reports the image it
            // shows now; a null listener makes the tap do nothing.
            mImage.setOnClickListener(v -> {
                if (mListener != null) mListener.onNoticiaImageClick(v, image);
            });
        }
    }
}
