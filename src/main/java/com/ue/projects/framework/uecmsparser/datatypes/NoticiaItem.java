/*
 * Extends CMSItem with the article detail: a headline prefix, comment settings, a body of
 * paragraphs, summaries, support boxes and the ids of the main multimedia. The body helpers
 * getElementsArray and getParagraphBeginning share one numbering, so an index from the second
 * points into the list from the first. Main multimedia is held as keys and resolved on demand
 * against the inherited multimedia map, from which the first image or video is picked. Parcel
 * transfer carries only three string fields beyond CMSItem's.
 */
package com.ue.projects.framework.uecmsparser.datatypes;

import android.os.Parcel;

import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.ApoyoItem;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Paragraph;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Sumario;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ParagraphElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A news article: the list fields of CMSItem plus the body (paragraphs of elements), the main
 * multimedia (ids into getMultimedia()), summaries and support boxes.
 */
public class NoticiaItem extends CMSItem {

    private String antetitulo;
    private String codeComments;
    /** Days the comments stay open after publication (text as the feed gives it), null when not said. */
    private String ttlComments;
    private List<Paragraph> texto = new ArrayList<>();
    private List<Sumario> sumarios = new ArrayList<>();
    private List<ApoyoItem> apoyos = new ArrayList<>();
    /** Ids (keys of getMultimedia()) of the main images/videos shown above the body. */
    private List<String> multimediaPrincipal = new ArrayList<>();

    public NoticiaItem() {
        // Default type. The parser replaces it with the feed's "type" value, so an "opinion" or
        // "video" item is still a NoticiaItem.
        type = "noticia";
    }

    /**
     * Reads the three strings after CMSItem's part, in the order writeToParcel writes them; the
     * lists keep their empty initial values.
     */
    protected NoticiaItem(Parcel in) {
        super(in);
        antetitulo = in.readString();
        codeComments = in.readString();
        ttlComments = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, so the Parcel constructor, which calls super(in) before its
        // own reads, finds it in the same place.
        super.writeToParcel(dest, flags);
        dest.writeString(antetitulo);
        dest.writeString(codeComments);
        dest.writeString(ttlComments);
    }

    public static final Creator<NoticiaItem> CREATOR = new Creator<NoticiaItem>() {
        @Override
        public NoticiaItem createFromParcel(Parcel in) {
            return new NoticiaItem(in);
        }

        @Override
        public NoticiaItem[] newArray(int size) {
            return new NoticiaItem[size];
        }
    };

    public String getTtlComments() {
        return ttlComments;
    }

    public void setTtlComments(String ttlComments) {
        this.ttlComments = ttlComments;
    }

    /** The date of first publication written with the given SimpleDateFormat pattern. */
    public String getFirstPublishedAt(String pattern) {
        return getFormatPublishedAt(pattern);
    }

    /**
     * Index, among the body's elements (getElementsArray()), of the first element of paragraph
     * {@code paragraph} (0-based); -1 when the body has no such paragraph or it is empty.
     */
    public int getParagraphBeginning(int paragraph) {
        if (texto == null || paragraph < 0 || paragraph >= texto.size()) {
            return -1;
        }
        // Sums the element counts of earlier paragraphs, a null list counting as zero. With counts
        // 2, 0 and 3, paragraph 2 begins at 2, while paragraph 1, being empty, gives -1.
        int index = 0;
        for (int i = 0; i < paragraph; i++) {
            List<ParagraphElement> elements = texto.get(i).getElements();
            if (elements != null) {
                index += elements.size();
            }
        }
        List<ParagraphElement> own = texto.get(paragraph).getElements();
        return own == null || own.isEmpty() ? -1 : index;
    }

    public String getAntetitulo() {
        return antetitulo;
    }

    public void setAntetitulo(String antetitulo) {
        this.antetitulo = antetitulo;
    }

    public String getCodeComments() {
        return codeComments;
    }

    public void setCodeComments(String codeComments) {
        this.codeComments = codeComments;
    }

    public List<Paragraph> getTexto() {
        return texto;
    }

    public void setTexto(List<Paragraph> texto) {
        this.texto = texto;
    }

    public int getParagraphCount() {
        // Zero when setTexto was given null.
        return texto != null ? texto.size() : 0;
    }

    /** Every element of every paragraph, in order. */
    public List<ParagraphElement> getElementsArray() {
        // Builds a new list on each call, in paragraph order, skipping paragraphs whose element
        // list is null, so positions agree with getParagraphBeginning.
        List<ParagraphElement> elements = new ArrayList<>();
        if (texto != null) {
            for (Paragraph paragraph : texto) {
                if (paragraph.getElements() != null) {
                    elements.addAll(paragraph.getElements());
                }
            }
        }
        return elements;
    }

    public List<Sumario> getSumarios() {
        return sumarios;
    }

    public void setSumarios(List<Sumario> sumarios) {
        this.sumarios = sumarios;
    }

    public List<ApoyoItem> getApoyos() {
        return apoyos;
    }

    public void setApoyos(List<ApoyoItem> apoyos) {
        this.apoyos = apoyos;
    }

    public List<String> getMultimediaPrincipal() {
        return multimediaPrincipal;
    }

    public void setMultimediaPrincipal(List<String> multimediaPrincipal) {
        this.multimediaPrincipal = multimediaPrincipal;
    }

    /** The main multimedia resources, in order. */
    public List<Multimedia> getMultimediaPrincipalItems() {
        // Keeps the order of multimediaPrincipal and skips ids with no entry in the multimedia
        // map; an empty list comes back when either is null.
        List<Multimedia> items = new ArrayList<>();
        if (multimediaPrincipal != null && multimedia != null) {
            for (String key : multimediaPrincipal) {
                Multimedia m = multimedia.get(key);
                if (m != null) {
                    items.add(m);
                }
            }
        }
        return items;
    }

    public MultimediaImage getFirstImagePrincipal() {
        // Scans the resolved main items in order and returns the first image, or null if there is
        // none; getFirstVideoPrincipal does the same for videos.
        for (Multimedia m : getMultimediaPrincipalItems()) {
            if (m instanceof MultimediaImage) {
                return (MultimediaImage) m;
            }
        }
        return null;
    }

    public MultimediaVideo getFirstVideoPrincipal() {
        for (Multimedia m : getMultimediaPrincipalItems()) {
            if (m instanceof MultimediaVideo) {
                return (MultimediaVideo) m;
            }
        }
        return null;
    }

    public boolean hasVideoPrincipal() {
        // Resolves the whole main list on each call, as getFirstVideoPrincipal does.
        return getFirstVideoPrincipal() != null;
    }
}
