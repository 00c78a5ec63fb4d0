/*
 * Binds one photo of an album: it loads the image at screen width, shows its place as "n/total"
 * with the title and description, and sends taps on the image and the share button to the detail
 * fragment's listener. The image and texts come from DetailImages and DetailCellViews, while the
 * share button is only looked up. The title size is a static base shared by all instances plus the
 * reader offset.
 */
package com.ue.projects.framework.uecoreeditorial.holders.albumes;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementAlbum;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.holders.DetailImages;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * One page of a photo album: the image, its pagination ("3/12"), title, description and share
 * button. Tapping the image or the share button goes to the fragment's listener.
 */
public class AlbumImagenViewHolder extends UEViewHolder {

    /** Size (px) of the title text in the layout, before the reader's offset. */
    public static float initialTitleFontSize = 0;

    protected ImageView image;
    protected TextView pagination;
    protected TextView title;
    protected TextView descripcion;
    protected ImageView share;

    public AlbumImagenViewHolder(View itemView) {
        super(itemView);
        image = DetailImages.image(itemView, R.id.ue_detail_album_image);
        pagination = DetailCellViews.text(itemView, R.id.ue_detail_album_pagination);
        title = DetailCellViews.text(itemView, R.id.ue_detail_album_title);
        descripcion = DetailCellViews.text(itemView, R.id.ue_detail_album_description);
        View shareView = itemView.findViewById(R.id.ue_detail_album_share);
        // The share button is never created; without an ImageView of that id it stays null and
        // bind skips it.
        share = shareView instanceof ImageView ? (ImageView) shareView : null;
        // The base is static and set only while it is 0, so the first holder built fixes it for
        // every later album holder, even one whose layout has another size.
        if (title != null && initialTitleFontSize == 0) {
            initialTitleFontSize = title.getTextSize();
        }
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    protected boolean hasToResizeTextSize() {
        return true;
    }

    public void onBindViewHolderAlbumImagen(int position, CMSCell item, int numeroMultimediaImagenes, boolean hasShare,
                                            final UECMSItemDetailFragment.OnCMSHolderActionListener mListener, boolean showPagination) {
        // Cells that are not album elements, or that have no image, leave the holder as an earlier
        // bind left it.
        if (!(item instanceof ElementAlbum) || ((ElementAlbum) item).getMultimediaImagen() == null) {
            return;
        }
        final MultimediaImage imagen = ((ElementAlbum) item).getMultimediaImagen();
        DetailImages.load(image, imagen.getUrl());
        if (image != null) {
            // The listener is checked at tap time, so with a null listener taps do nothing.
            image.setOnClickListener(v -> {
                if (mListener != null) mListener.onAlbumImageClick(v, imagen);
            });
        }
        if (pagination != null) {
            pagination.setVisibility(showPagination ? View.VISIBLE : View.GONE);
            // Position is zero-based, so position 2 of 12 images shows "3/12"; the text is set
            // even when pagination is hidden.
            pagination.setText((position + 1) + "/" + numeroMultimediaImagenes);
        }
        if (title != null) {
            // An empty title hides the view, but it still gets its text and size set.
            title.setVisibility(TextUtils.isEmpty(imagen.getTitle()) ? View.GONE : View.VISIBLE);
            title.setText(imagen.getTitle());
            if (hasToResizeTextSize()) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTitleFontSize + Utils.spToPx(getContext(), getTextSizeMod()));
            }
        }
        if (descripcion != null) {
            descripcion.setText(imagen.getDescription());
        }
        if (share != null) {
            share.setVisibility(hasShare ? View.VISIBLE : View.GONE);
            share.setOnClickListener(v -> {
                // Passes the image view along with the image data.
                if (mListener != null) mListener.onAlbumImageShareClick(v, image, imagen);
            });
        }
    }
}
