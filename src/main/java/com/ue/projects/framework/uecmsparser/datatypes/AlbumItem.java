/*
 * A CMS item whose gallery pictures are the MultimediaImage entries of its multimedia map, taken
 * in the map's iteration order.
 */
package com.ue.projects.framework.uecmsparser.datatypes;

import android.os.Parcel;

import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo gallery: a CMSItem whose images are its multimedia, in order.
 */
public class AlbumItem extends CMSItem {

    public AlbumItem() {
        // Only this constructor sets the type; an album read from a parcel gets whatever type was
        // written.
        type = "album";
    }

    protected AlbumItem(Parcel in) {
        super(in);
    }

    /**
     * A creator of its own, so a parcelled AlbumItem comes back as an AlbumItem and not as a plain
     * CMSItem.
     */
    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    /**
     * Builds a new list on each call and skips non-image entries. The list is empty when the map
     * is null, or empty, as it is after a parcel round trip.
     */
    public List<MultimediaImage> getImages() {
        List<MultimediaImage> images = new ArrayList<>();
        if (multimedia != null) {
            for (Multimedia m : multimedia.values()) {
                if (m instanceof MultimediaImage) {
                    images.add((MultimediaImage) m);
                }
            }
        }
        return images;
    }
}
