package com.ue.projects.expansion.datatypes.favoritos;

import android.os.Parcel;
import android.os.Parcelable;

import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;

import java.util.Date;

/**
 * A saved article as stored in the favourites table (DatabaseNoticias.rowToFavoritosItem): the
 * CMSItem fields the lists show plus author, image URL, video flag, item URL and Kaltura id.
 */
public class FavoritosItem extends CMSItem implements Parcelable {

    private String autor;
    private String multimediaUrl;
    private int tieneVideo;
    private String itemUrl;
    private String kalturaId;

    public FavoritosItem(String id, String seccion, String cintillo, String titular, String fecha,
                         boolean isPremium, boolean isSpecial, String autor, String multimediaUrl,
                         int tieneVideo, String tipoElemento, String itemUrl, String kalturaId) {
        this.id = id;
        this.sectionName = seccion;
        this.cintillo = cintillo;
        this.titulo = titular;
        this.publishedAt = fecha;
        this.premium = isPremium;
        this.special = isSpecial;
        this.autor = autor;
        this.multimediaUrl = multimediaUrl;
        this.tieneVideo = tieneVideo;
        this.type = tipoElemento;
        this.itemUrl = itemUrl;
        this.link = itemUrl;
        this.kalturaId = kalturaId;
    }

    protected FavoritosItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readInt() != 0, in.readInt() != 0, in.readString(), in.readString(),
                in.readInt(), in.readString(), in.readString(), in.readString());
    }

    public String getAutor() {
        return autor;
    }

    public String getMultimediaUrl() {
        return multimediaUrl;
    }

    public boolean hasVideo() {
        return tieneVideo > 0;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public String getKalturaId() {
        return kalturaId;
    }

    /** Publication time in milliseconds since the epoch, 0 when the stored date cannot be read. */
    public long getPublishedAtTimestamp() {
        Date date = getPublishedAtDate();
        return date != null ? date.getTime() : 0L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sectionName);
        dest.writeString(cintillo);
        dest.writeString(titulo);
        dest.writeString(publishedAt);
        dest.writeInt(premium ? 1 : 0);
        dest.writeInt(special ? 1 : 0);
        dest.writeString(autor);
        dest.writeString(multimediaUrl);
        dest.writeInt(tieneVideo);
        dest.writeString(type);
        dest.writeString(itemUrl);
        dest.writeString(kalturaId);
    }

    public static final Creator<FavoritosItem> CREATOR = new Creator<FavoritosItem>() {
        @Override
        public FavoritosItem createFromParcel(Parcel in) {
            return new FavoritosItem(in);
        }

        @Override
        public FavoritosItem[] newArray(int size) {
            return new FavoritosItem[size];
        }
    };
}
