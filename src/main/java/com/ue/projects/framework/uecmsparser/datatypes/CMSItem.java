/*
 * Parcelable model of one CMS list entry, holding its list fields, flags, signatures, tags,
 * taxonomies and a multimedia map. Parcelling carries only the scalar fields and four flags. An
 * item read back is marked lite, with empty collections and no thumbnail. The publication time
 * stays as a raw string; it is parsed on demand by trying several patterns in turn, and can be
 * reformatted with Spanish month names. Equality and hashing rest on the id alone.
 */
package com.ue.projects.framework.uecmsparser.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import android.text.TextUtils;

import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.FirmaItem;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Tag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One item of a CMS list (news, album, opinion, video...). The base of NoticiaItem and AlbumItem;
 * apps may subclass it (no-arg constructor plus setters).
 */
public class CMSItem extends CMSCell implements Parcelable {

    /** Accepted input patterns of publishedAt, tried in order. */
    private static final String[] PUBLISHED_AT_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"
    };

    /**
     * The only field that equals and hashCode look at.
     */
    protected String id;
    protected String type;
    protected String titulo;
    protected String link;
    protected String linkRedireccion;
    protected String sectionId;
    protected String sectionName;
    protected String cintillo;
    protected String entradilla;
    protected String publishedAt;
    protected String accessType;
    protected String model;
    protected boolean special;
    protected boolean tipoWeb;
    /**
     * These collections start empty and non-null, but their setters accept any value, null
     * included.
     */
    protected List<FirmaItem> firmas = new ArrayList<>();
    protected List<Tag> tags = new ArrayList<>();
    protected List<String> iabTaxonomies = new ArrayList<>();
    /**
     * A LinkedHashMap keeps insertion order, which sets the order of AlbumItem.getImages. A map
     * passed to setMultimedia brings its own order.
     */
    protected Map<String, Multimedia> multimedia = new LinkedHashMap<>();
    /**
     * Kept apart from the multimedia map and never written to a parcel.
     */
    protected Multimedia thumbnail;
    /** A lite item carries only the list fields: its detail must be loaded from its link. */
    protected boolean liteVersion;
    protected boolean preview;

    public CMSItem() {
    }

    public String getId() {
        return id;
    }

    /**
     * Read back from a parcel: the list fields only (no body, multimedia, signatures or tags), so the
     * item comes back as a lite one whose detail loads from its link.
     */
    protected CMSItem(Parcel in) {
        // Reads must follow the exact order of writeToParcel: twelve strings, then four ints. A
        // change on one side must be mirrored on the other, or every later field is read into the
        // wrong place.
        id = in.readString();
        type = in.readString();
        titulo = in.readString();
        link = in.readString();
        linkRedireccion = in.readString();
        sectionId = in.readString();
        sectionName = in.readString();
        cintillo = in.readString();
        entradilla = in.readString();
        publishedAt = in.readString();
        accessType = in.readString();
        model = in.readString();
        // Flags are stored as ints, and only the value 1 reads back as true.
        special = in.readInt() == 1;
        tipoWeb = in.readInt() == 1;
        premium = in.readInt() == 1;
        preview = in.readInt() == 1;
        // liteVersion is not parcelled, so every item read back is lite, whatever it was when
        // written.
        liteVersion = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(titulo);
        dest.writeString(link);
        dest.writeString(linkRedireccion);
        dest.writeString(sectionId);
        dest.writeString(sectionName);
        dest.writeString(cintillo);
        dest.writeString(entradilla);
        dest.writeString(publishedAt);
        dest.writeString(accessType);
        dest.writeString(model);
        dest.writeInt(special ? 1 : 0);
        dest.writeInt(tipoWeb ? 1 : 0);
        dest.writeInt(premium ? 1 : 0);
        dest.writeInt(preview ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Always builds a plain CMSItem. A subclass needs its own CREATOR, as AlbumItem has, to come
     * back as itself.
     */
    public static final Creator<CMSItem> CREATOR = new Creator<CMSItem>() {
        @Override
        public CMSItem createFromParcel(Parcel in) {
            return new CMSItem(in);
        }

        @Override
        public CMSItem[] newArray(int size) {
            return new CMSItem[size];
        }
    };

    public boolean isLiteVersion() {
        return liteVersion;
    }

    public void setLiteVersion(boolean liteVersion) {
        this.liteVersion = liteVersion;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkRedireccion() {
        return linkRedireccion;
    }

    public void setLinkRedireccion(String linkRedireccion) {
        this.linkRedireccion = linkRedireccion;
    }

    /** An item is a redirection when it carries a redirection link. */
    public boolean isRedireccion() {
        // TextUtils.isEmpty treats both null and "" as no redirection link.
        return !TextUtils.isEmpty(linkRedireccion);
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    /** True when the section id or the section name equals the given one, ignoring case. */
    public boolean isThisSection(String section) {
        // A null argument never matches. A null sectionId or sectionName never matches either,
        // because equalsIgnoreCase(null) returns false.
        if (section == null) {
            return false;
        }
        return section.equalsIgnoreCase(sectionId) || section.equalsIgnoreCase(sectionName);
    }

    public String getCintillo() {
        return cintillo;
    }

    public void setCintillo(String cintillo) {
        this.cintillo = cintillo;
    }

    public String getEntradilla() {
        return entradilla;
    }

    public void setEntradilla(String entradilla) {
        this.entradilla = entradilla;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public Date getPublishedAtDate() {
        // Null or empty text gives null without trying any pattern.
        if (TextUtils.isEmpty(publishedAt)) {
            return null;
        }
        // Patterns with an offset come first, because parse needs only a leading match. A pattern
        // without an offset would accept an offset-bearing string and silently drop its offset.
        // The last two patterns read the time in the device's default time zone.
        for (String pattern : PUBLISHED_AT_PATTERNS) {
            try {
                // A new formatter is made per attempt. IllegalArgumentException is caught too, so
                // a pattern the formatter rejects when built is skipped, like one that fails to
                // parse.
                return new SimpleDateFormat(pattern, Locale.US).parse(publishedAt);
            } catch (ParseException | IllegalArgumentException ignored) {
                // next pattern
            }
        }
        // Reached only when no pattern could read the text.
        return null;
    }

    /**
     * publishedAt written with the given SimpleDateFormat pattern (Spanish month names). Gives
     * publishedAt unchanged when it cannot be read as a date, and "" when there is none.
     */
    public String getFormatPublishedAt(String pattern) {
        // Empty or null gives "". Text that no pattern can read is returned unchanged just below.
        if (TextUtils.isEmpty(publishedAt)) {
            return "";
        }
        Date date = getPublishedAtDate();
        if (date == null) {
            return publishedAt;
        }
        // Formats in the default time zone with Spanish names; for example, the pattern "d 'de'
        // MMMM" writes the month as a Spanish word. An invalid pattern throws
        // IllegalArgumentException here.
        return new SimpleDateFormat(pattern, new Locale("es", "ES")).format(date);
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    /** Items that are only a web page (no native detail). */
    public boolean isTipoWeb() {
        return tipoWeb;
    }

    public void setTipoWeb(boolean tipoWeb) {
        this.tipoWeb = tipoWeb;
    }

    public List<FirmaItem> getFirmas() {
        return firmas;
    }

    public void setFirmas(List<FirmaItem> firmas) {
        this.firmas = firmas;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<String> getIabTaxonomies() {
        return iabTaxonomies;
    }

    public void setIabTaxonomies(List<String> iabTaxonomies) {
        this.iabTaxonomies = iabTaxonomies;
    }

    public Map<String, Multimedia> getMultimedia() {
        return multimedia;
    }

    public void setMultimedia(Map<String, Multimedia> multimedia) {
        this.multimedia = multimedia;
    }

    public Multimedia getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Multimedia thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** Two items are equal when they have the same class and the same non-null id. */
    @Override
    public boolean equals(Object o) {
        // The same instance is always equal to itself, even with a null id.
        if (this == o) {
            return true;
        }
        // instanceof accepts any CMSItem subclass, so an AlbumItem and a CMSItem with the same id
        // compare equal. An item with a null id is equal only to itself.
        if (!(o instanceof CMSItem) || id == null) {
            return false;
        }
        return id.equals(((CMSItem) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: items with equal ids share the id's hash. An item with no id,
        // equal only to itself, uses the identity hash.
        return id != null ? id.hashCode() : super.hashCode();
    }
}
