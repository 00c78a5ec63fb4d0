/*
 * Shows a section's news list as a menu with one highlighted entry. The selected index comes from
 * the arguments on first creation or from saved state. select scrolls to it and rebinds the old
 * and new entries, so onBindViewHolderItem marks only the selected one as activated. A list passed
 * to newInstance is set before the parent's onCreate so the menu shows it without loading.
 * Pull-to-refresh is turned off, and menu-specific holders replace the parent's news, album and
 * opinion holders.
 */
package com.ue.projects.expansion.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.holders.portadillas.menu.AlbumMenuItemViewHolder;
import com.ue.projects.expansion.holders.portadillas.menu.NoticiaMenuItemViewHolder;
import com.ue.projects.expansion.holders.portadillas.menu.OpinionMenuItemViewHolder;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.AlbumViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.NoticiaViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.OpinionViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UEPortadillaViewHolder;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.List;

public class PortadillaMenuFragment extends PortadillaListFragment {
    public static final String ARG_ITEM_SELECTED = "arg_item_selected";

    private static final String KEY_ITEM_SELECTED = "key_item_selected";
    /**
     * -1 means no entry has been selected yet.
     */
    private int noticiaSeleccionada = -1;
    /**
     * Carries the list from newInstance to onCreate outside the Bundle, for this instance alone. An
     * instance the system recreates has none and loads its menu item's list.
     */
    private CMSList lastCMSList;

    public static PortadillaMenuFragment newInstance( MenuItem section, int itemSelected, CMSList itemList ){
        PortadillaMenuFragment fragment = new PortadillaMenuFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("arg_menu_item", section);
        arguments.putInt(ARG_ITEM_SELECTED, itemSelected);
        fragment.lastCMSList = itemList;
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the parent's onCreate so the parent starts out with the passed list.
        setCMSList(lastCMSList);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_ITEM_SELECTED, noticiaSeleccionada);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshContainer.setEnabled(false);

        if(savedInstanceState == null){
            // On first creation the index comes from the arguments; after recreation the saved
            // index is used only if setNoticiaSeleccionada has not already set one.
            noticiaSeleccionada = getArguments().getInt(ARG_ITEM_SELECTED);
        } else if(noticiaSeleccionada == -1){
            noticiaSeleccionada = savedInstanceState.getInt(KEY_ITEM_SELECTED);
        }
        select(noticiaSeleccionada);
    }

    public void setNoticiaSeleccionada(int noticiaSeleccionada) {
        this.noticiaSeleccionada = noticiaSeleccionada;
    }

    public void select(int elemento){
        // Posted so it runs after the pending layout pass, when the visible positions are known.
        mCMSItemRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(mCMSItemRecyclerView != null){
                    int primeroVisible = ((LinearLayoutManager)mCMSItemRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    int ultimoVisible = ((LinearLayoutManager)mCMSItemRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                    // Scrolls only when the entry is not fully visible: with entries 2 to 6 fully
                    // visible, select(4) stays put and select(9) scrolls.
                    if(elemento < primeroVisible || elemento > ultimoVisible){
                        mCMSItemRecyclerView.scrollToPosition(elemento);
                    }

                    // The old and new entries are both rebound so the old one loses the activated
                    // state and the new one gains it; going from 3 to 5 refreshes positions 3 and
                    // 5, and reselecting 5 refreshes only 5.
                    int padre = noticiaSeleccionada;
                    noticiaSeleccionada=elemento;
                    if(padre != elemento) {
                        mCMSItemRecyclerView.getAdapter().notifyItemChanged(padre);
                    }
                    mCMSItemRecyclerView.getAdapter().notifyItemChanged(elemento);
                }
            }
        });
    }

    @Override
    protected Integer[] getHuecosPositions() {
        return null;
    }

    @Override
    protected List<UEAdItem> getHuecosList() {
        return null;
    }

    @Override
    protected Class<UEAdItem> getHuecosClass() {
        return null;
    }

    @Override
    protected NoticiaViewHolder onCreateViewHolderNoticiaItem(ViewGroup parent, int viewType) {
        // Menu variants of the news, album and opinion holders.
        return NoticiaMenuItemViewHolder.onCreate(parent, viewType);
    }

    @Override
    protected AlbumViewHolder onCreateViewHolderAlbumItem(ViewGroup parent, int viewType){
        return AlbumMenuItemViewHolder.onCreate(parent, viewType);
    }

    @Override
    protected OpinionViewHolder onCreateViewHolderOpinionItem(ViewGroup parent, int viewType){
        return OpinionMenuItemViewHolder.onCreate(parent, viewType);
    }

    @Override
    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSItem item) {
        // The activated state is set before the parent binds, by comparing the position with the
        // current selection.
        if(holder instanceof UEPortadillaViewHolder){
            ((UEPortadillaViewHolder)holder).setActivated(noticiaSeleccionada == position);
        }

        super.onBindViewHolderItem(holder, position, item);
    }

    @Override
    public void sendAnalytics() {
        super.sendAnalytics();
    }
}
