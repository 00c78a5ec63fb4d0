/*
 * Binds one news row of a CMS list. onBind skips a null item, then fills title, section and image
 * through overridable steps and sets the row and fav clicks. The image is the thumbnail or else
 * the first image in the item's multimedia. An icon over the image is chosen from the image's icon
 * hint, the item type and whether any video is present. The icon getters return 0 here, which
 * hides the icon, so only subclasses that return a drawable show one; subclasses also override
 * onItemClick to report other kinds of click.
 */
package com.ue.projects.framework.uecoreeditorial.holders.portadillas;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.squareup.picasso.Picasso;
import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;

/**
 * Row of a news item in a CMS list. Views (all optional) by id: ue_cms_list_item_title,
 * ue_cms_list_item_section, ue_cms_list_item_image, ue_cms_list_item_image_icon,
 * ue_cms_list_item_fav. The whole row is clickable.
 */
public abstract class NoticiaViewHolder extends UEPortadillaViewHolder {

    protected final TextView title;
    protected final TextView section;
    protected final ImageView image;
    protected final ImageView imageIcon;
    protected final ImageView favIcon;

    public NoticiaViewHolder(@NonNull View itemView) {
        // Each lookup may be null when the layout lacks the id; every bind step checks its view
        // first.
        super(itemView);
        title = itemView.findViewById(R.id.ue_cms_list_item_title);
        section = itemView.findViewById(R.id.ue_cms_list_item_section);
        image = itemView.findViewById(R.id.ue_cms_list_item_image);
        imageIcon = itemView.findViewById(R.id.ue_cms_list_item_image_icon);
        favIcon = itemView.findViewById(R.id.ue_cms_list_item_fav);
    }

    /** Binds title, section, image and clicks of the item. */
    public void onBind(int position, CMSItem selectedItem, ViewOutlineProvider viewOutlineProvider, UECMSListInteractionListener listener) {
        if (selectedItem == null) {
            return;
        }
        onBindTitle(selectedItem);
        onBindSection(selectedItem);
        onBindImage(selectedItem, viewOutlineProvider);
        // Set on every bind so a reused row takes this row's activated state rather than keeping
        // an earlier one.
        itemView.setActivated(isActivated());
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The adapter position is read at tap time so moves after binding are reflected;
                // when it is -1 (RecyclerView.NO_POSITION) the position passed to onBind is used.
                onItemClick(listener, getBindingAdapterPosition() != -1 ? getBindingAdapterPosition() : position, v);
            }
        });
        if (favIcon != null) {
            // The item is captured per bind, so a reused row reports the item it shows now.
            favIcon.setOnClickListener(v -> onFavIconClicked(selectedItem));
        }
    }

    /** The click of the row: a news item by default. */
    protected void onItemClick(UECMSListInteractionListener listener, int position, View view) {
        listener.onNoticiaClick(position, view);
    }

    public void onBindTitle(CMSItem selectedItem) {
        if (title != null) {
            // A null title becomes an empty string, so the HTML parser gets no null and the
            // previous title is cleared.
            String text = selectedItem.getTitulo() != null ? selectedItem.getTitulo() : "";
            title.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }

    /** Shows the cintillo, or else the section name; hides the view when there is neither. */
    public void onBindSection(CMSItem selectedItem) {
        if (section == null) {
            return;
        }
        String text = !TextUtils.isEmpty(selectedItem.getCintillo()) ? selectedItem.getCintillo() : selectedItem.getSectionName();
        if (TextUtils.isEmpty(text)) {
            section.setVisibility(View.GONE);
        } else {
            section.setVisibility(View.VISIBLE);
            section.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }

    /** Loads the item's list image (its thumbnail, or its first image) and the icon over it. */
    protected void onBindImage(CMSItem selectedItem, ViewOutlineProvider viewOutlineProvider) {
        if (image == null) {
            return;
        }
        MultimediaImage thumbnail = getListImage(selectedItem);
        // No image, or one with an empty URL, hides both the image and its icon.
        if (thumbnail == null || TextUtils.isEmpty(thumbnail.getUrl())) {
            image.setVisibility(View.GONE);
            if (imageIcon != null) {
                imageIcon.setVisibility(View.GONE);
            }
            return;
        }
        image.setVisibility(View.VISIBLE);
        if (viewOutlineProvider != null) {
            image.setOutlineProvider(viewOutlineProvider);
            image.setClipToOutline(true);
        }
        Picasso.get().load(thumbnail.getUrl()).into(image);
        if (imageIcon != null) {
            int icon = getIconResource(selectedItem, thumbnail);
            // 0 means no icon and hides the overlay; with the default getters every icon stays
            // hidden.
            if (icon != 0) {
                imageIcon.setImageResource(icon);
                imageIcon.setVisibility(View.VISIBLE);
            } else {
                imageIcon.setVisibility(View.GONE);
            }
        }
    }

    protected MultimediaImage getListImage(CMSItem item) {
        // A thumbnail that is null or not an image falls through to the multimedia map.
        if (item.getThumbnail() instanceof MultimediaImage) {
            return (MultimediaImage) item.getThumbnail();
        }
        if (item.getMultimedia() != null) {
            // Returns the first image met while iterating the map's values, so which one depends
            // on the map's iteration order.
            for (Multimedia m : item.getMultimedia().values()) {
                if (m instanceof MultimediaImage) {
                    return (MultimediaImage) m;
                }
            }
        }
        return null;
    }

    /** Icon over the image: play for videos, album for galleries, graphic for charts; 0 for none. */
    protected int getIconResource(CMSItem item, MultimediaImage thumbnail) {
        String hasIcon = thumbnail.getHasIcon();
        // Checks run in the order video, album, graphic, and the first match wins; e.g. hasIcon
        // album on an item holding a MultimediaVideo gets the play icon. Calling equalsIgnoreCase
        // on the constant makes a null hint or type simply no match.
        if ("video".equalsIgnoreCase(hasIcon) || "video".equalsIgnoreCase(item.getType()) || hasVideo(item)) {
            return getPlayIconResource();
        }
        if ("album".equalsIgnoreCase(hasIcon) || "album".equalsIgnoreCase(item.getType())) {
            return getAlbumIconResource();
        }
        if ("grafico".equalsIgnoreCase(hasIcon) || "graphic".equalsIgnoreCase(hasIcon)) {
            return getGraphicIconResource();
        }
        return 0;
    }

    private static boolean hasVideo(CMSItem item) {
        if (item.getMultimedia() != null) {
            for (Multimedia m : item.getMultimedia().values()) {
                if (m instanceof MultimediaVideo) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The fav icon of the row was tapped. */
    protected void onFavIconClicked(CMSItem selectedItem) {
    }

    public int getPlayIconResource() {
        return 0;
    }

    public int getAlbumIconResource() {
        return 0;
    }

    public int getGraphicIconResource() {
        return 0;
    }
}
