/*
 * Turns a parsed article into the ordered list of cells for a detail screen, then maps each cell
 * to a view type, a holder and a bind step. getCellsList flattens the NoticiaItem into cells and
 * records two offsets, the cells before the title and before the body elements, which the base
 * reads through getCountBeforeTitleLine and getCountBeforeElements. It also stores the main media
 * cell, which getItemViewTypeCustomization compares by reference. onCreateViewHolderItem builds a
 * holder for each type through overridable factories, and onBindViewHolderItem dispatches on the
 * holder's class. Summary links, YouTube elements and non-YouTube videos all end in openUrl.
 */
package com.ue.projects.framework.uecoreeditorial.noticias;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;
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
import com.ue.projects.framework.uecoreeditorial.celltype.ElementApoyos;
import com.ue.projects.framework.uecoreeditorial.celltype.ElementFirmas;
import com.ue.projects.framework.uecoreeditorial.celltype.ElementTitulo;
import com.ue.projects.framework.uecoreeditorial.datatype.cmslist.TaboolaCMSItem;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.holders.DetailImages;
import com.ue.projects.framework.uecoreeditorial.holders.EntradillaViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.FirmasViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.TituloViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.ApoyosCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.EntrevistaCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.FichaCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.ImagenPrincipalVerticalViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.ImagenViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.SubTitulosViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.TextCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.UListCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.YoutubeCellViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of an article (NoticiaItem). Cells, in order: the main image or video, the title
 * (ElementTitulo), the summaries (Sumario), the signatures and date (ElementFirmas), the lead
 * (ElementEntradilla, from the item when its body has none), the body elements (texts, images,
 * interviews, lists, fact sheets, YouTube; ad elements are left out: article ads load nothing)
 * and the tags ({@link #addTagsToCells}). Support boxes go where the subclass calls
 * {@link #setApoyosToCellsList}.
 * <p>
 * Every cell kind has its onCreateViewHolderX/onBindViewHolderX pair for the app's subclass to
 * give its own holders.
 */
public abstract class UENoticiaDetailFragment<H> extends UECMSCellsDetailFragment<H>
        implements UECMSItemDetailFragment.OnCMSHolderActionListener {

    /**
     * View types run 0 to 13 with no gaps, and VIEW_TYPE_COUNT is one past the highest, so adding
     * a type means taking the next value and raising the count.
     */
    protected static final int TYPE_TITLE = 0;
    protected static final int TYPE_SUBTITLE = 1;
    protected static final int TYPE_FIRMAS = 2;
    protected static final int TYPE_ENTRADILLA = 3;
    protected static final int TYPE_TEXT = 4;
    protected static final int TYPE_IMAGE = 5;
    protected static final int TYPE_IMAGEN_PRINCIPAL = 6;
    protected static final int TYPE_VIDEO = 7;
    protected static final int TYPE_YOUTUBE = 8;
    protected static final int TYPE_ENTREVISTA = 9;
    protected static final int TYPE_FICHA = 10;
    protected static final int TYPE_ULIST = 11;
    protected static final int TYPE_APOYOS = 12;
    protected static final int TYPE_OTHER = 13;
    private static final int VIEW_TYPE_COUNT = 14;

    /** The article content (the list's container). */
    protected View mNoticiaContentView;
    /** The list of cells (the page's scrolling view). */
    protected RecyclerView mScrollView;
    /** Header image container and its title: the main image is a cell here, so they stay null. */
    protected View noticiaImagenContainer;
    protected TextView mImagenTitle;
    /**
     * Created by initializeTaboola and replaced on each call; null until then.
     */
    protected TaboolaCMSItem mTaboolaCMSItem;

    /**
     * Set by getCellsList to the main video, or else the main image. getItemViewTypeCustomization
     * compares cells to it by reference, so only this exact instance becomes
     * TYPE_IMAGEN_PRINCIPAL, while any other MultimediaImage becomes TYPE_IMAGE.
     */
    private CMSCell mPrincipalCell;
    /**
     * Row of the title: 1 when a main media cell leads the list, otherwise 0. moveToTittle scrolls
     * here.
     */
    private int mCountBeforeTitle;
    /**
     * Number of cells ahead of the first body element. Example: main image, title, two summaries,
     * signatures and an added lead give 6.
     */
    private int mCountBeforeElements;
    /**
     * "premium" or "free" after initializeTaboola; null before it.
     */
    private String mTaboolaMode;
    private boolean mIsFirstTime = true;

    /**
     * The base view is built first, so mRecyclerView is read afterwards. The parent is cast to
     * View, which throws ClassCastException if the list's parent is not a View.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mScrollView = mRecyclerView;
        mNoticiaContentView = (View) mRecyclerView.getParent();
        return view;
    }

    /**
     * Null when nothing is loaded or when the item is some other CMSItem type. The
     * article-specific methods below check for that null before using it.
     */
    public NoticiaItem getNoticiaItem() {
        return cmsItem instanceof NoticiaItem ? (NoticiaItem) cmsItem : null;
    }

    /**
     * Hands straight to the base parser. The override only keeps an entry point that subclasses
     * can replace.
     */
    @Override
    protected CMSItem parseItem(String body, String rules, String jsonRules) {
        return super.parseItem(body, rules, jsonRules);
    }

    /** Detail answers are parsed with the rules of {@link #getRulesJson}; atomos unless {@link #ignoreAtomos} (asked of a
     *  shown item only: one loaded by its link has none yet). */
    @Override
    protected CMSItem parseResponse(String body) {
        // On a first load (cmsItem null) the check short-circuits and ignoreAtomos is never asked,
        // so atomos is true. With a shown item, atomos is the inverse of ignoreAtomos(body), which
        // is true by default. The second argument always asks for the rules without atomos.
        boolean atomos = cmsItem == null || !ignoreAtomos(body);
        return parseItem(body, getRulesJson(false), getRulesJson(atomos));
    }

    /** True to parse the answer without atomos. */
    protected boolean ignoreAtomos(String rawJson) {
        return false;
    }

    /** Parse rules of the detail service (the JSON format needs none). */
    protected String getRulesJson(boolean atomos) {
        return null;
    }

    @Override
    protected void populateCMSItem() {
        // The base populates first and the hook runs after it, so a subclass's
        // onPopulateCMSItemFinish sees the item already in place.
        super.populateCMSItem();
        onPopulateCMSItemFinish();
    }

    /** The item's cells are shown. */
    protected void onPopulateCMSItemFinish() {
    }

    /**
     * Builds a new list on every call and resets mPrincipalCell and both counters as a side
     * effect, so view types and offsets follow the latest list. When no article is loaded it
     * returns an empty list and leaves the counters at their previous values.
     */
    @Override
    public ArrayList<CMSCell> getCellsList() {
        ArrayList<CMSCell> cells = new ArrayList<>();
        NoticiaItem item = getNoticiaItem();
        if (item == null) {
            return cells;
        }
        // Cleared first so that a cell kept from a previous build can no longer match the
        // reference check in getItemViewTypeCustomization.
        mPrincipalCell = null;
        // A main video takes priority over a main image, so at most one media cell leads the list.
        if (item.getFirstVideoPrincipal() != null) {
            mPrincipalCell = item.getFirstVideoPrincipal();
        } else if (item.getFirstImagePrincipal() != null) {
            mPrincipalCell = item.getFirstImagePrincipal();
        }
        if (mPrincipalCell != null) {
            cells.add(mPrincipalCell);
        }
        mCountBeforeTitle = cells.size();
        cells.add(new ElementTitulo(item.getTitulo(), item.getCintillo()));
        if (item.getSumarios() != null) {
            cells.addAll(item.getSumarios());
        }
        // The signatures cell is always added, and it carries the formatted date from
        // getPublishedDate.
        cells.add(new ElementFirmas(item.getFirmas(), getPublishedDate()));
        List<ParagraphElement> elements = item.getElementsArray();
        boolean hasEntradilla = false;
        // This first pass only detects whether the body has its own lead. It keeps scanning after
        // a match, which does no harm because |= keeps the value true.
        for (ParagraphElement element : elements) {
            hasEntradilla |= element instanceof ElementEntradilla;
        }
        // Example: the body has no ElementEntradilla and the item's lead is non-empty, so one lead
        // cell is built here. If the body has one, nothing is added and the body's own lead
        // appears later among the elements.
        if (!hasEntradilla && !TextUtils.isEmpty(item.getEntradilla())) {
            ElementEntradilla entradilla = new ElementEntradilla();
            entradilla.setEntradilla(item.getEntradilla());
            cells.add(entradilla);
        }
        // Taken after the optional lead, so it points at the first body element.
        mCountBeforeElements = cells.size();
        for (ParagraphElement element : elements) {
            // Ad elements are dropped from the cells, but getAds still finds them because it
            // rereads the raw element list.
            if (element instanceof ElementAd) {
                continue;
            }
            // An album adds only its MultimediaImage, as one cell typed TYPE_IMAGE; an album
            // without an image adds nothing.
            if (element instanceof ElementAlbum) {
                if (((ElementAlbum) element).getMultimediaImagen() != null) {
                    cells.add(((ElementAlbum) element).getMultimediaImagen());
                }
                continue;
            }
            cells.add(element);
        }
        // The tag hook is called only with a non-null, non-empty list. Its default does nothing.
        if (item.getTags() != null && !item.getTags().isEmpty()) {
            addTagsToCells(cells, item.getTags());
        }
        return cells;
    }

    /** Adds the tags' cell (none by default: the app gives its own). */
    public void addTagsToCells(List<CMSCell> cells, List<Tag> tags) {
    }

    /** Adds the support boxes of the article, as one cell at the end. */
    protected void setApoyosToCellsList(List<CMSCell> cells) {
        NoticiaItem item = getNoticiaItem();
        // Does nothing when the list, the article or its support boxes are null or empty.
        // Otherwise it appends one ElementApoyos holding all the boxes, which is typed
        // TYPE_APOYOS.
        if (cells != null && item != null && item.getApoyos() != null && !item.getApoyos().isEmpty()) {
            cells.add(new ElementApoyos(item.getApoyos()));
        }
    }

    /** Date line of the signatures cell. */
    public String getPublishedDate() {
        // Date pattern is day/month/year with a 24-hour time; null when no item is loaded.
        return cmsItem != null ? cmsItem.getFormatPublishedAt("dd/MM/yyyy HH:mm") : null;
    }

    @Override
    public int getCountBeforeElements() {
        // Value from the most recent getCellsList call; 0 before the first one.
        return mCountBeforeElements;
    }

    @Override
    public int getCountBeforeTitleLine() {
        return mCountBeforeTitle;
    }

    /** The article's ad elements. */
    protected List<ElementAd> getAds() {
        // Scans the raw body elements rather than the cells, so ads that getCellsList skipped are
        // still found. Empty when no article is loaded.
        List<ElementAd> ads = new ArrayList<>();
        if (getNoticiaItem() != null) {
            for (ParagraphElement element : getNoticiaItem().getElementsArray()) {
                if (element instanceof ElementAd) ads.add((ElementAd) element);
            }
        }
        return ads;
    }

    protected boolean hasAtomosAds() {
        // The context check comes first, so the master is never queried without a context. The
        // result is true only when atomos ads are enabled and the article has at least one ad
        // element.
        return getContext() != null && UEMaster.isUseAtomosAds(getContext()) && !getAds().isEmpty();
    }

    /** Adds the recommendations cell (Taboola) at the end of the article. */
    protected void initializeTaboola(String url, boolean premium) {
        // Each call replaces the recommendations item. premium true sets "premium", false sets
        // "free".
        mTaboolaCMSItem = new TaboolaCMSItem();
        mTaboolaMode = premium ? "premium" : "free";
    }

    protected String getTaboolaMode() {
        return mTaboolaMode;
    }

    /** False after the reader left the page for something it opened (video, purchase...). */
    protected void setIsFirstTime(boolean isFirstTime) {
        mIsFirstTime = isFirstTime;
    }

    protected boolean isFirstTime() {
        return mIsFirstTime;
    }

    /** Ad slots reload when the page becomes visible again. */
    protected boolean reloadAdsWhenVisibilityChanges() {
        // Default false: ad slots are not reloaded.
        return false;
    }

    /**
     * Hook that fills an ad slot view; does nothing here.
     */
    protected void loadHueco(View viewHueco, H hueco) {
    }

    /**
     * Default false: no slot is preloaded.
     */
    protected boolean hasToPreload(H hueco) {
        return false;
    }

    /** Last row loaded before the page is shown. */
    protected int getLastPositionToPreload() {
        // Default 0.
        return 0;
    }

    /** Scrolls to the title. */
    public void moveToTittle() {
        // Does nothing before the list exists. Scrolls to row 1 when a main media cell leads, else
        // to row 0.
        if (mRecyclerView != null) mRecyclerView.scrollToPosition(mCountBeforeTitle);
    }

    /**
     * Scroll offsets are ignored here.
     */
    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldl, int oldt) {
    }

    /** Title of the header image (the main image is a cell here: its holder shows the title). */
    public void setTextToImageTitle(String title, boolean isVideo) {
    }

    /* ---------------------------------------------------------------- view types */

    @Override
    protected int getViewTypeCountCustomization() {
        // Returned to the base as the number of distinct view types.
        return VIEW_TYPE_COUNT;
    }

    /**
     * Check order matters: the reference check runs before the generic MultimediaImage check. A
     * main image gives TYPE_IMAGEN_PRINCIPAL, an album image gives TYPE_IMAGE, and a main video
     * fails the first check and gives TYPE_VIDEO. Any cell not listed, such as one added by
     * addTagsToCells, falls to TYPE_OTHER.
     */
    @Override
    protected int getItemViewTypeCustomization(CMSCell cell, int position) {
        if (cell == mPrincipalCell && cell instanceof MultimediaImage) return TYPE_IMAGEN_PRINCIPAL;
        if (cell instanceof MultimediaVideo) return TYPE_VIDEO;
        if (cell instanceof MultimediaImage) return TYPE_IMAGE;
        if (cell instanceof ElementTitulo) return TYPE_TITLE;
        if (cell instanceof Sumario) return TYPE_SUBTITLE;
        if (cell instanceof ElementFirmas) return TYPE_FIRMAS;
        if (cell instanceof ElementEntradilla) return TYPE_ENTRADILLA;
        if (cell instanceof ElementTexto) return TYPE_TEXT;
        if (cell instanceof ElementYoutube) return TYPE_YOUTUBE;
        if (cell instanceof ElementEntrevistaPreguntaRespuesta) return TYPE_ENTREVISTA;
        if (cell instanceof ElementFicha) return TYPE_FICHA;
        if (cell instanceof ElementUList) return TYPE_ULIST;
        if (cell instanceof ElementApoyos) return TYPE_APOYOS;
        return TYPE_OTHER;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
        // TYPE_OTHER and any unknown value reach the default branch and return null.
        switch (viewType) {
            case TYPE_TITLE: return onCreateViewHolderTitle(parent, viewType);
            case TYPE_SUBTITLE: return onCreateViewHolderSubtitle(parent, viewType);
            case TYPE_FIRMAS: return onCreateViewHolderFirmas(parent, viewType);
            case TYPE_ENTRADILLA: return onCreateViewHolderEntradilla(parent, viewType);
            case TYPE_TEXT: return onCreateViewHolderTextCell(parent, viewType);
            case TYPE_IMAGE: return onCreateViewHolderImageCell(parent, viewType);
            case TYPE_IMAGEN_PRINCIPAL: return onCreateViewHolderImagenPrincipalVertical(parent);
            case TYPE_VIDEO: return onCreateViewHolderVideoCell(parent);
            case TYPE_YOUTUBE: return onCreateViewHolderYoutubeCell(parent);
            case TYPE_ENTREVISTA: return onCreateViewHolderEntrevistaCell(parent, viewType);
            case TYPE_FICHA: return onCreateViewHolderFichaCell(parent);
            case TYPE_ULIST: return onCreateViewHolderUListCell(parent, viewType);
            case TYPE_APOYOS: return onCreateViewHolderApoyosCell(parent, viewType);
            default: return null;
        }
    }

    @Override
    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSCell cmsCell) {
        // Dispatch goes by the holder's class, not by the view type, so a subclass holder that
        // extends one of these classes gets the same bind step.
        if (holder instanceof TituloViewHolder) {
            // The title is always bound with showPrev false.
            onBindViewHolderTitle((TituloViewHolder) holder, position, cmsCell, false);
        } else if (holder instanceof SubTitulosViewHolder) {
            ((SubTitulosViewHolder) holder).onBindViewHolderSubTitulos(cmsCell, this);
        } else if (holder instanceof FirmasViewHolder) {
            ((FirmasViewHolder) holder).onBindViewHolderFirmas(position, cmsCell);
        } else if (holder instanceof EntradillaViewHolder) {
            onBindViewHolderEntradilla((EntradillaViewHolder) holder, position, cmsCell);
        } else if (holder instanceof TextCellViewHolder) {
            onBindViewHolderTextCell((TextCellViewHolder) holder, position, cmsCell);
        } else if (holder instanceof ImagenPrincipalVerticalViewHolder) {
            onBindViewHolderImagenPrincipalVertical((ImagenPrincipalVerticalViewHolder) holder, cmsCell);
        } else if (holder instanceof VideoCellViewHolder) {
            // Passes the untyped holder; the bind step checks the holder and cell types itself.
            onBindViewHolderVideoCell(holder, cmsCell);
        } else if (holder instanceof YoutubeCellViewHolder) {
            onBindViewHolderYoutubeCell((YoutubeCellViewHolder) holder, cmsCell);
        } else if (holder instanceof EntrevistaCellViewHolder) {
            onBindViewHolderEntrevistaCell((EntrevistaCellViewHolder) holder, position, cmsCell);
        } else if (holder instanceof FichaCellViewHolder) {
            ((FichaCellViewHolder) holder).onBindViewHolderFichaCell(cmsCell);
        } else if (holder instanceof UListCellViewHolder) {
            ((UListCellViewHolder) holder).onBindViewHolderUListCell(position, cmsCell);
        } else if (holder instanceof ApoyosCellViewHolder) {
            onBindViewHolderApoyosCell(holder, position, cmsCell);
        } else if (getItemViewTypeCustomization(cmsCell, position) == TYPE_IMAGE) {
            // ImagenViewHolder is not among the classes above, so image cells arrive here by
            // recomputing their view type. Main images have already matched the
            // ImagenPrincipalVerticalViewHolder branch.
            onBindViewHolderImageCell(holder, cmsCell);
        }
    }

    /* ---------------------------------------------------------------- holders */

    private static View cell(ViewGroup parent) {
        // One layout is shared by most cell types. attachToRoot is false because the RecyclerView
        // attaches the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_detail, parent, false);
    }

    protected RecyclerView.ViewHolder onCreateViewHolderTitle(ViewGroup parent, int viewType) {
        return new TituloViewHolder(cell(parent));
    }

    protected void onBindViewHolderTitle(TituloViewHolder holder, int position, CMSCell item, boolean showPrev) {
        holder.onBindViewHolderTitle(position, item);
    }

    protected RecyclerView.ViewHolder onCreateViewHolderSubtitle(ViewGroup parent, int viewType) {
        return new SubTitulosViewHolder(cell(parent));
    }

    protected RecyclerView.ViewHolder onCreateViewHolderFirmas(ViewGroup parent, int viewType) {
        return new FirmasViewHolder(cell(parent));
    }

    protected RecyclerView.ViewHolder onCreateViewHolderEntradilla(ViewGroup parent, int viewType) {
        return new EntradillaViewHolder(cell(parent));
    }

    protected void onBindViewHolderEntradilla(EntradillaViewHolder holder, int position, CMSCell item) {
        holder.onBindViewHolderEntradilla(position, item);
    }

    protected RecyclerView.ViewHolder onCreateViewHolderTextCell(ViewGroup parent, int viewType) {
        return new TextCellViewHolder(cell(parent));
    }

    protected void onBindViewHolderTextCell(TextCellViewHolder holder, int position, CMSCell item) {
        holder.onBindViewHolderTextCell(position, item);
    }

    protected RecyclerView.ViewHolder onCreateViewHolderImageCell(ViewGroup parent, int viewType) {
        return new ImagenViewHolder(cell(parent));
    }

    protected void onBindViewHolderImageCell(RecyclerView.ViewHolder holder, CMSCell item) {
        // A holder of any other class is skipped silently.
        if (holder instanceof ImagenViewHolder) {
            ((ImagenViewHolder) holder).onBindViewHolderImagenCell(item, this);
        }
    }

    protected RecyclerView.ViewHolder onCreateViewHolderImagenPrincipalVertical(ViewGroup parent) {
        // The main image uses its own layout rather than the shared cell layout.
        return new ImagenPrincipalVerticalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_imagen_principal, parent, false));
    }

    protected void onBindViewHolderImagenPrincipalVertical(ImagenPrincipalVerticalViewHolder holder, CMSCell item) {
        // A main video never reaches this method, since it is typed TYPE_VIDEO.
        if (item instanceof MultimediaImage) {
            holder.onBindViewHolderImagenPrincipal((MultimediaImage) item, this);
        }
    }

    protected RecyclerView.ViewHolder onCreateViewHolderVideoCell(ViewGroup parent) {
        // This layout must contain the ids that VideoCellViewHolder looks up.
        return new VideoCellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_video, parent, false));
    }

    /** The video's still, title and author; a tap plays it (YouTube in place, others through onNoticiaVideoClick). */
    protected void onBindViewHolderVideoCell(RecyclerView.ViewHolder holder, CMSCell item) {
        // A holder and cell pair that does not match is skipped without binding anything.
        if (!(holder instanceof VideoCellViewHolder) || !(item instanceof MultimediaVideo)) {
            return;
        }
        final VideoCellViewHolder videoHolder = (VideoCellViewHolder) holder;
        final MultimediaVideo video = (MultimediaVideo) item;
        DetailImages.load(videoHolder.image, video.getUrl());
        // Title and author are optional: findViewById gives null when the layout lacks the id, so
        // each is set only if present.
        if (videoHolder.title != null) videoHolder.title.setText(video.getTitle());
        if (videoHolder.author != null) videoHolder.author.setText(video.getAuthor());
        videoHolder.itemView.setOnClickListener(v -> {
            // The provider is read at tap time and compared ignoring case, so "YouTube" also goes
            // to loadYoutubeVideo.
            if ("youtube".equalsIgnoreCase(video.getProvider())) {
                loadYoutubeVideo(video);
            } else {
                // cmsItem is read at tap time; the section id is null if no item is loaded.
                onNoticiaVideoClick(cmsItem != null ? cmsItem.getSectionId() : null, video, videoHolder.container, videoHolder.image);
            }
        });
    }

    protected RecyclerView.ViewHolder onCreateViewHolderYoutubeCell(ViewGroup parent) {
        return YoutubeCellViewHolder.onCreateViewHolderYoutubeCell(parent);
    }

    /** A YouTube element: a tap opens the video's page. */
    protected void onBindViewHolderYoutubeCell(YoutubeCellViewHolder holder, CMSCell item) {
        if (item instanceof ElementYoutube) {
            // openUrl is passed as the tap callback, so an empty URL or a detached fragment leads
            // to nothing.
            holder.onBindViewHolderYoutubeCell((ElementYoutube) item, this::openUrl);
        }
    }

    /** A YouTube main video was tapped: the subclass shows its player (nothing by default). */
    protected void loadYoutubeVideo(MultimediaVideo multimedia) {
    }

    /** Plays a (non-YouTube) video of the article: opens its URL. */
    protected void onNoticiaVideoClick(String sectionId, MultimediaVideo video, FrameLayout container, View imageVideo) {
        // The external URL is preferred. Example: when getExternalUrl() is null, getUrl() is
        // opened instead.
        openUrl(video.getExternalUrl() != null ? video.getExternalUrl() : video.getUrl());
    }

    protected RecyclerView.ViewHolder onCreateViewHolderEntrevistaCell(ViewGroup parent, int viewType) {
        return new EntrevistaCellViewHolder(cell(parent));
    }

    protected void onBindViewHolderEntrevistaCell(EntrevistaCellViewHolder holder, int position, CMSCell item) {
        holder.onBindViewHolderEntrevistaCell(position, item);
    }

    protected RecyclerView.ViewHolder onCreateViewHolderFichaCell(ViewGroup parent) {
        return new FichaCellViewHolder(cell(parent));
    }

    protected RecyclerView.ViewHolder onCreateViewHolderUListCell(ViewGroup parent, int itemViewType) {
        return new UListCellViewHolder(cell(parent));
    }

    protected RecyclerView.ViewHolder onCreateViewHolderApoyosCell(ViewGroup parent, int viewType) {
        return new ApoyosCellViewHolder(cell(parent));
    }

    protected void onBindViewHolderApoyosCell(RecyclerView.ViewHolder holder, int position, CMSCell item) {
        // A holder of any other class is skipped silently.
        if (holder instanceof ApoyosCellViewHolder) {
            ((ApoyosCellViewHolder) holder).onBindViewHolderApoyosCell(position, item);
        }
    }

    /** A summary link: opened in the browser. */
    @Override
    public void onSubtituloClick(@NonNull String url) {
        // Goes through the same openUrl checks, so an empty link or a detached fragment is
        // ignored.
        openUrl(url);
    }

    /**
     * Returns quietly when the fragment has no activity or the URL is empty. Any exception from
     * startActivity is logged and swallowed instead of thrown, for example
     * ActivityNotFoundException when no app handles the URI.
     */
    private void openUrl(String url) {
        if (getActivity() == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            android.util.Log.e("UENoticiaDetail", "cannot open " + url, e);
        }
    }

    /** Holder of a video cell: still image, title, author and the container it plays in. */
    protected static class VideoCellViewHolder extends UEViewHolder {
        final ImageView image;
        final TextView title;
        final TextView author;
        final FrameLayout container;

        /**
         * Each lookup gives null when the layout lacks that id. Binding null-checks only title and
         * author.
         */
        VideoCellViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ue_detail_image);
            title = itemView.findViewById(R.id.ue_noticias_detail_imagen_title);
            author = itemView.findViewById(R.id.ue_noticias_detail_imagen_autor);
            container = itemView.findViewById(R.id.ue_video_embedded_container);
        }
    }
}
