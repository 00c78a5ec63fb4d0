package com.ue.projects.framework.uecmsparser.parsers.noticias;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.ApoyoItem;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.FirmaItem;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Paragraph;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Sumario;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Tag;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementAd;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementAlbum;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementEntradilla;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementEntrevistaPreguntaRespuesta;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementFicha;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementTexto;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementUList;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementYoutube;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ParagraphElement;
import com.ue.projects.framework.uecmsparser.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads CMS section lists and article details.
 *
 * <h3>JSON (TypeService.JSON)</h3>
 * A list is an object {@code {"id": "portada", "titulo": "Portada", "items": [ITEM, ...]}}; a bare
 * array {@code [ITEM, ...]} is read as a list with no id. An article detail is one ITEM object
 * (or a list object, whose first item is taken). Every key is optional:
 * <pre>
 * ITEM = {
 *   "id": "n1", "type": "noticia" | "opinion" | "video" | "album" | ...  (default "noticia";
 *          "album" gives an AlbumItem, any other type a NoticiaItem),
 *   "titulo", "link", "linkRedireccion", "sectionId" ("mercados/bolsa"), "sectionName", "cintillo",
 *   "antetitulo", "entradilla", "publishedAt" ("2024-05-02T10:30:00+0200"), "accessType"
 *   ("free" | "premium" | "signwall" | "default"), "model", "codeComments",
 *   "premium": false, "special": false, "tipoWeb": false, "preview": false,
 *   "firmas": [{"name", "location", "photo"}],
 *   "tags": [{"idTag", "nameTag", "autocoverUrl"}],
 *   "iabTaxonomies": ["..."],
 *   "multimedia": [MULTIMEDIA, ...],
 *   "thumbnail": "&lt;multimedia id&gt;",               the list image
 *   "multimediaPrincipal": ["&lt;multimedia id&gt;"],   main image/video of the detail
 *   "texto": [{"numParagraph": 1, "elements": [ELEMENT, ...]}],   body; an item without it is lite
 *   "sumarios": [{"idMultimedia", "texto"}],
 *   "apoyos": [{"titulo", "descripcion"}]
 * }
 * MULTIMEDIA = {"id", "type": "image" | "video", "url", "title", "author", "description",
 *   "hasIcon", "width", "height",                       (image)
 *   "provider" ("youtube", "kaltura"...), "videoProvider", "categoria", "videoTags", "origin",
 *   "videoOptions" ("autoplay"), "externalUrl", "publicidad": true}   (video)
 * ELEMENT = {"type": "texto", "texto"} | {"type": "entradilla", "entradilla"}
 *   | {"type": "entrevista", "question", "answer"} | {"type": "ulist", "texts": [..]}
 *   | {"type": "youtube", "videoId"} | {"type": "album", "image": "&lt;multimedia id&gt;"}
 *   | {"type": "ficha", "image": "&lt;multimedia id&gt;", "subtitles": [..], "texts": [..]}
 *   | {"type": "ad", "adId"}   (kept only when the parser was built with useAtomosAds)
 * </pre>
 * The "rules" arguments of the parse methods name the rules of the old HTML-to-JSON service; this
 * format needs none, they are accepted and not used.
 *
 * <h3>XML (TypeService.XML)</h3>
 * An RSS 2.0 feed: each {@code <item>} gives a lite NoticiaItem (title, link, description as
 * entradilla, category as section id and name, pubDate, guid as id); the channel title is the list
 * title.
 */
public class UECMSParser {

    private static final String TAG = "UECMSParser";

    public enum TypeService {
        JSON, XML
    }

    private final TypeService typeService;
    private final boolean useAtomos;
    private final boolean useAtomosAds;

    private UECMSParser(TypeService typeService, boolean useAtomos, boolean useAtomosAds) {
        this.typeService = typeService != null ? typeService : TypeService.JSON;
        this.useAtomos = useAtomos;
        this.useAtomosAds = useAtomosAds;
    }

    /** A parser for the given service. Parsers hold no state, so each call gives a new one. */
    public static UECMSParser getInstance(TypeService typeService, boolean useAtomos, boolean useAtomosAds) {
        return new UECMSParser(typeService, useAtomos, useAtomosAds);
    }

    public TypeService getTypeService() {
        return typeService;
    }

    public boolean isUseAtomos() {
        return useAtomos;
    }

    public boolean isUseAtomosAds() {
        return useAtomosAds;
    }

    /* ------------------------------------------------------------------ lists */

    /**
     * @param liteVersion marks every news item as lite (its detail is loaded from its link)
     * @return the list, or null when the text cannot be read
     */
    public CMSList parseList(String data, boolean liteVersion, String rules, String rulesAtomos) {
        return parseList(data, liteVersion, -1, false, rules, rulesAtomos, null);
    }

    /**
     * @param liteVersion    marks every news item as lite
     * @param maxItems       keeps at most this many items of the text (0 or less: all)
     * @param skipDuplicates leaves out items whose id is already in {@code target}
     * @param target         list the items are appended to (its id/title are set if it has none);
     *                       null for a new list
     * @return the list, or null when the text cannot be read
     */
    public CMSList parseList(String data, boolean liteVersion, int maxItems, boolean skipDuplicates,
                             String rules, String rulesAtomos, CMSList target) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        CMSList parsed = typeService == TypeService.XML ? parseRss(data) : parseJsonList(data, liteVersion);
        if (parsed == null) {
            return null;
        }
        CMSList result = target != null ? target : new CMSList();
        if (result.getId() == null) {
            result.setId(parsed.getId());
        }
        if (result.getTitulo() == null) {
            result.setTitulo(parsed.getTitulo());
        }
        Set<String> ids = new HashSet<>();
        if (skipDuplicates) {
            for (CMSItem item : result.getCMSListItems()) {
                if (item.getId() != null) {
                    ids.add(item.getId());
                }
            }
        }
        int taken = 0;
        for (CMSItem item : parsed.getCMSListItems()) {
            if (maxItems > 0 && taken >= maxItems) {
                break;
            }
            if (skipDuplicates && item.getId() != null && !ids.add(item.getId())) {
                continue;
            }
            result.add(item);
            taken++;
        }
        return result;
    }

    private CMSList parseJsonList(String data, boolean liteVersion) {
        try {
            String text = data.trim();
            JSONArray items;
            CMSList list = new CMSList();
            if (text.startsWith("[")) {
                items = new JSONArray(text);
            } else {
                JSONObject json = new JSONObject(text);
                list.setId(Utils.optString(json, "id"));
                list.setTitulo(Utils.optString(json, "titulo"));
                items = json.optJSONArray("items");
            }
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonItem = items.optJSONObject(i);
                    if (jsonItem != null) {
                        CMSItem item = parseJsonItem(jsonItem);
                        if (liteVersion && item instanceof NoticiaItem) {
                            ((NoticiaItem) item).setLiteVersion(true);
                        } else if (item instanceof AlbumItem) {
                            item.setLiteVersion(true); // a list holds an album's cover; its pages come with its detail
                        }
                        list.add(item);
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            Log.e(TAG, "parseList: " + e.getMessage());
            return null;
        }
    }

    /* ------------------------------------------------------------------ items */

    public CMSItem parseItem(String data, String rules, String rulesNoticia) {
        return parseItem(data, false, false, false, rules, rulesNoticia);
    }

    /**
     * @param detail      the text is a full article (a news item without body is then still lite
     *                    only if it has no "texto")
     * @param liteVersion marks a news item as lite
     * @param preview     marks a news item as a preview (part of a premium article)
     * @return the item, or null when the text cannot be read
     */
    public CMSItem parseItem(String data, boolean detail, boolean liteVersion, boolean preview, String rules, String rulesNoticia) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        if (typeService == TypeService.XML) {
            CMSList list = parseRss(data);
            return list != null && list.size() > 0 ? list.get(0) : null;
        }
        try {
            JSONObject json = new JSONObject(data.trim());
            if (json.optJSONArray("items") != null && !json.has("type") && !json.has("link")) {
                JSONArray items = json.optJSONArray("items");
                json = items != null ? items.optJSONObject(0) : null;
                if (json == null) {
                    return null;
                }
            }
            CMSItem item = parseJsonItem(json);
            if (item instanceof NoticiaItem) {
                NoticiaItem noticia = (NoticiaItem) item;
                if (liteVersion) {
                    noticia.setLiteVersion(true);
                }
                if (preview) {
                    noticia.setPreview(true);
                }
            }
            return item;
        } catch (JSONException e) {
            Log.e(TAG, "parseItem: " + e.getMessage());
            return null;
        }
    }

    private CMSItem parseJsonItem(JSONObject json) {
        String type = Utils.optString(json, "type");
        if (TextUtils.isEmpty(type)) {
            type = "noticia";
        }
        CMSItem item;
        if ("album".equalsIgnoreCase(type)) {
            item = new AlbumItem();
        } else {
            item = new NoticiaItem();
        }
        item.setType(type);
        item.setId(Utils.optString(json, "id"));
        item.setTitulo(Utils.optString(json, "titulo"));
        item.setLink(Utils.optString(json, "link"));
        item.setLinkRedireccion(Utils.optString(json, "linkRedireccion"));
        item.setSectionId(Utils.optString(json, "sectionId"));
        item.setSectionName(Utils.optString(json, "sectionName"));
        item.setCintillo(Utils.optString(json, "cintillo"));
        item.setEntradilla(Utils.optString(json, "entradilla"));
        item.setPublishedAt(Utils.optString(json, "publishedAt"));
        item.setAccessType(Utils.optString(json, "accessType"));
        item.setModel(Utils.optString(json, "model"));
        item.setPremium(json.optBoolean("premium", "premium".equalsIgnoreCase(item.getAccessType())));
        item.setSpecial(json.optBoolean("special", false));
        item.setTipoWeb(json.optBoolean("tipoWeb", false));
        item.setIabTaxonomies(Utils.optStringList(json, "iabTaxonomies"));

        JSONArray firmas = json.optJSONArray("firmas");
        if (firmas != null) {
            for (int i = 0; i < firmas.length(); i++) {
                JSONObject f = firmas.optJSONObject(i);
                if (f != null) {
                    FirmaItem firma = new FirmaItem();
                    firma.setName(Utils.optString(f, "name"));
                    firma.setLocation(Utils.optString(f, "location"));
                    firma.setPhoto(Utils.optString(f, "photo"));
                    item.getFirmas().add(firma);
                }
            }
        }

        JSONArray tags = json.optJSONArray("tags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                JSONObject t = tags.optJSONObject(i);
                if (t != null) {
                    Tag tag = new Tag();
                    tag.setIdTag(Utils.optString(t, "idTag"));
                    tag.setNameTag(Utils.optString(t, "nameTag"));
                    tag.setAutocoverUrl(Utils.optString(t, "autocoverUrl"));
                    item.getTags().add(tag);
                }
            }
        }

        JSONArray multimedia = json.optJSONArray("multimedia");
        if (multimedia != null) {
            for (int i = 0; i < multimedia.length(); i++) {
                JSONObject m = multimedia.optJSONObject(i);
                if (m != null) {
                    Multimedia media = parseMultimedia(m);
                    String key = media.getId() != null ? media.getId() : String.valueOf(i);
                    item.getMultimedia().put(key, media);
                }
            }
        }
        String thumbnail = Utils.optString(json, "thumbnail");
        if (thumbnail != null) {
            item.setThumbnail(item.getMultimedia().get(thumbnail));
        }

        if (item instanceof NoticiaItem) {
            parseNoticia(json, (NoticiaItem) item);
        }
        return item;
    }

    private void parseNoticia(JSONObject json, NoticiaItem noticia) {
        noticia.setAntetitulo(Utils.optString(json, "antetitulo"));
        noticia.setCodeComments(Utils.optString(json, "codeComments"));
        noticia.setTtlComments(Utils.optString(json, "ttlComments"));
        noticia.setPreview(json.optBoolean("preview", false));
        noticia.setMultimediaPrincipal(Utils.optStringList(json, "multimediaPrincipal"));

        JSONArray texto = json.optJSONArray("texto");
        noticia.setLiteVersion(texto == null);
        if (texto != null) {
            List<Paragraph> paragraphs = new ArrayList<>();
            for (int i = 0; i < texto.length(); i++) {
                JSONObject p = texto.optJSONObject(i);
                if (p == null) {
                    continue;
                }
                Paragraph paragraph = new Paragraph();
                paragraph.setNumParagraph(p.has("numParagraph") ? p.optInt("numParagraph") : i + 1);
                List<ParagraphElement> elements = new ArrayList<>();
                JSONArray jsonElements = p.optJSONArray("elements");
                if (jsonElements != null) {
                    for (int j = 0; j < jsonElements.length(); j++) {
                        JSONObject e = jsonElements.optJSONObject(j);
                        ParagraphElement element = e != null ? parseElement(e, noticia) : null;
                        if (element != null) {
                            element.setNumParagraph(paragraph.getNumParagraph());
                            element.setPremium(noticia.isPremium());
                            elements.add(element);
                        }
                    }
                }
                paragraph.setElements(elements);
                paragraphs.add(paragraph);
            }
            noticia.setTexto(paragraphs);
        }

        JSONArray sumarios = json.optJSONArray("sumarios");
        if (sumarios != null) {
            for (int i = 0; i < sumarios.length(); i++) {
                JSONObject s = sumarios.optJSONObject(i);
                if (s != null) {
                    Sumario sumario = new Sumario();
                    sumario.setIdMultimedia(Utils.optString(s, "idMultimedia"));
                    sumario.setTexto(Utils.optString(s, "texto"));
                    noticia.getSumarios().add(sumario);
                }
            }
        }

        JSONArray apoyos = json.optJSONArray("apoyos");
        if (apoyos != null) {
            for (int i = 0; i < apoyos.length(); i++) {
                JSONObject a = apoyos.optJSONObject(i);
                if (a != null) {
                    ApoyoItem apoyo = new ApoyoItem();
                    apoyo.setTitulo(Utils.optString(a, "titulo"));
                    apoyo.setDescripcion(Utils.optString(a, "descripcion"));
                    noticia.getApoyos().add(apoyo);
                }
            }
        }
    }

    private ParagraphElement parseElement(JSONObject e, CMSItem item) {
        String type = Utils.optString(e, "type");
        if (type == null) {
            return null;
        }
        switch (type) {
            case "texto": {
                ElementTexto element = new ElementTexto();
                element.setTexto(Utils.optString(e, "texto"));
                return element;
            }
            case "entradilla": {
                ElementEntradilla element = new ElementEntradilla();
                element.setEntradilla(Utils.optString(e, "entradilla"));
                return element;
            }
            case "entrevista": {
                ElementEntrevistaPreguntaRespuesta element = new ElementEntrevistaPreguntaRespuesta();
                element.setQuestion(Utils.optString(e, "question"));
                element.setAnswer(Utils.optString(e, "answer"));
                return element;
            }
            case "ulist": {
                ElementUList element = new ElementUList();
                element.setTexts(Utils.optStringList(e, "texts"));
                return element;
            }
            case "youtube": {
                ElementYoutube element = new ElementYoutube();
                element.setVideoId(Utils.optString(e, "videoId"));
                return element;
            }
            case "album": {
                ElementAlbum element = new ElementAlbum();
                element.setMultimediaImagen(imageOf(item, Utils.optString(e, "image")));
                return element;
            }
            case "ficha": {
                ElementFicha element = new ElementFicha();
                element.setMultimediaImagen(imageOf(item, Utils.optString(e, "image")));
                element.setSubtitles(Utils.optStringList(e, "subtitles"));
                element.setTexts(Utils.optStringList(e, "texts"));
                return element;
            }
            case "ad": {
                if (!useAtomosAds) {
                    return null;
                }
                ElementAd element = new ElementAd();
                element.setAdId(Utils.optString(e, "adId"));
                return element;
            }
            default:
                return null;
        }
    }

    private static MultimediaImage imageOf(CMSItem item, String id) {
        Multimedia m = id != null ? item.getMultimedia().get(id) : null;
        return m instanceof MultimediaImage ? (MultimediaImage) m : null;
    }

    private static Multimedia parseMultimedia(JSONObject m) {
        String type = Utils.optString(m, "type");
        Multimedia media;
        if ("video".equalsIgnoreCase(type)) {
            MultimediaVideo video = new MultimediaVideo();
            video.setUrl(Utils.optString(m, "url"));
            video.setProvider(Utils.optString(m, "provider"));
            video.setVideoProvider(Utils.optString(m, "videoProvider"));
            video.setCategoria(Utils.optString(m, "categoria"));
            video.setVideoTags(Utils.optString(m, "videoTags"));
            video.setOrigin(Utils.optString(m, "origin"));
            video.setVideoOptions(Utils.optString(m, "videoOptions"));
            video.setExternalUrl(Utils.optString(m, "externalUrl"));
            video.publicidad = m.optBoolean("publicidad", true);
            media = video;
        } else {
            MultimediaImage image = new MultimediaImage();
            image.setUrl(Utils.optString(m, "url"));
            image.setDescription(Utils.optString(m, "description"));
            String hasIcon = Utils.optString(m, "hasIcon");
            image.setHasIcon(hasIcon != null ? hasIcon : Multimedia.Companion.getDEFAULT_HASICON_NONE());
            image.setWidth(m.optInt("width", 0));
            image.setHeight(m.optInt("height", 0));
            media = image;
        }
        media.setId(Utils.optString(m, "id"));
        media.setTitle(Utils.optString(m, "title"));
        media.setAuthor(Utils.optString(m, "author"));
        return media;
    }

    /* ------------------------------------------------------------------ RSS */

    private CMSList parseRss(String data) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(data));
            CMSList list = new CMSList();
            NoticiaItem current = null;
            String tag = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("item".equals(tag)) {
                        current = new NoticiaItem();
                        current.setLiteVersion(true);
                    }
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    String text = parser.getText() != null ? parser.getText().trim() : "";
                    if (!text.isEmpty() && tag != null) {
                        if (current == null) {
                            if ("title".equals(tag) && list.getTitulo() == null) {
                                list.setTitulo(text);
                            }
                        } else {
                            switch (tag) {
                                case "title": current.setTitulo(text); break;
                                case "link": current.setLink(text); break;
                                case "description": current.setEntradilla(text); break;
                                case "guid": current.setId(text); break;
                                case "category":
                                    current.setSectionId(text);
                                    current.setSectionName(text);
                                    break;
                                case "pubDate": current.setPublishedAt(rssDate(text)); break;
                                default: break;
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("item".equals(parser.getName()) && current != null) {
                        if (current.getId() == null) {
                            current.setId(current.getLink());
                        }
                        list.add(current);
                        current = null;
                    }
                    tag = null;
                }
                event = parser.next();
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "parseRss: " + e.getMessage());
            return null;
        }
    }

    /** RSS dates (RFC 822) rewritten in the JSON publishedAt form; kept as given if unreadable. */
    private static String rssDate(String text) {
        try {
            Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text);
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
        } catch (Exception e) {
            return text;
        }
    }
}
