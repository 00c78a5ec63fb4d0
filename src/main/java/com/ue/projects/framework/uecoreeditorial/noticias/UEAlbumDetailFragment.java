/*
 * Builds the album page on top of the cells detail flow. getCellsList turns each image of the
 * loaded AlbumItem into one ElementAlbum cell and stores how many there are. Every cell maps to
 * view type TYPE_CMS_CELL and is bound by an AlbumImagenViewHolder, which gets the cell's position
 * and the total. The base class calls getCellsList before it creates its adapter, so the total is
 * already set when the first cell is bound.
 */
package com.ue.projects.framework.uecoreeditorial.noticias;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementAlbum;
import com.ue.projects.framework.uecoreeditorial.holders.albumes.AlbumImagenViewHolder;

import java.util.ArrayList;

/**
 * Detail of a photo album (AlbumItem): one cell (ElementAlbum, view type {@link #TYPE_CMS_CELL})
 * per image, with its position out of {@link #numeroMultimediaImagenes}. An album from a list (lite: its
 * cover only) or without images is loaded from its URL.
 */
public abstract class UEAlbumDetailFragment<H> extends UECMSCellsDetailFragment<H>
        implements UECMSItemDetailFragment.OnCMSHolderActionListener {

    protected static final int TYPE_CMS_CELL = 0;
    private static final int VIEW_TYPE_COUNT = 1;

    /** Number of images of the album. */
    protected int numeroMultimediaImagenes;

    public AlbumItem getAlbumItem() {
        return cmsItem instanceof AlbumItem ? (AlbumItem) cmsItem : null;
    }

    @Override
    protected boolean needsDetail(CMSItem item) {
        // The base version checks only NoticiaItem, so an album needs its own rule here. A
        // non-album item returns false and is populated at once, and getCellsList then gives it an
        // empty list.
        return item instanceof AlbumItem && (item.isLiteVersion() || ((AlbumItem) item).getImages().isEmpty());
    }

    @Override
    public ArrayList<CMSCell> getCellsList() {
        ArrayList<CMSCell> cells = new ArrayList<>();
        AlbumItem album = getAlbumItem();
        // A null album means the item is not an AlbumItem. The page then gets an empty adapter,
        // and the total keeps its earlier value.
        if (album == null) {
            return cells;
        }
        for (MultimediaImage image : album.getImages()) {
            ElementAlbum element = new ElementAlbum();
            element.setMultimediaImagen(image);
            cells.add(element);
        }
        // The count is taken after the loop, so it equals the number of cells. For example, 5
        // images give cells at positions 0 to 4 and a total of 5, so the last one binds as
        // position 4 of 5. A reload rebuilds the list and sets the count again.
        numeroMultimediaImagenes = cells.size();
        return cells;
    }

    @Override
    protected int getViewTypeCountCustomization() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    protected int getItemViewTypeCustomization(CMSCell cmsCell, int position) {
        // Only ElementAlbum cells are built here. Any other cell would get -1, which makes
        // onCreateViewHolderItem return null and the base adapter use a BlankViewHolder.
        return cmsCell instanceof ElementAlbum ? TYPE_CMS_CELL : -1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CMS_CELL) {
            return new AlbumImagenViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_detail, parent, false));
        }
        return null;
    }

    @Override
    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSCell item) {
        // This fragment is passed as the cell's OnCMSHolderActionListener, so taps on album images
        // reach its default, or overridden, methods.
        if (holder instanceof AlbumImagenViewHolder) {
            ((AlbumImagenViewHolder) holder).onBindViewHolderAlbumImagen(position, item, numeroMultimediaImagenes, true, this, true);
        }
    }
}
