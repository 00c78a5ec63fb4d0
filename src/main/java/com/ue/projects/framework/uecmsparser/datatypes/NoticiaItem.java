package com.ue.projects.framework.uecmsparser.datatypes;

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
    private boolean liteVersion;
    private boolean preview;
    private String codeComments;
    private List<Paragraph> texto = new ArrayList<>();
    private List<Sumario> sumarios = new ArrayList<>();
    private List<ApoyoItem> apoyos = new ArrayList<>();
    /** Ids (keys of getMultimedia()) of the main images/videos shown above the body. */
    private List<String> multimediaPrincipal = new ArrayList<>();

    public NoticiaItem() {
        type = "noticia";
    }

    public String getAntetitulo() {
        return antetitulo;
    }

    public void setAntetitulo(String antetitulo) {
        this.antetitulo = antetitulo;
    }

    /** A lite item carries only the list fields: its detail must be loaded from its link. */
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
        return texto != null ? texto.size() : 0;
    }

    /** Every element of every paragraph, in order. */
    public List<ParagraphElement> getElementsArray() {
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
        return getFirstVideoPrincipal() != null;
    }
}
