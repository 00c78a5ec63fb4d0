/*
 * Builds the menu variant of the album row. It reuses the album binding, including the capitalised
 * section label, with the shared menu item layout, and after each bind it copies the holder's
 * isActivated() result onto the row view.
 */
package com.ue.projects.expansion.holders.portadillas.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.holders.portadillas.AlbumItemViewHolder;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListInteractionListener;

public class AlbumMenuItemViewHolder extends AlbumItemViewHolder {
    public AlbumMenuItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Declared as returning the parent type, so callers can treat it as a plain album holder while
     * it inflates the menu layout.
     */
    public static AlbumItemViewHolder onCreate(ViewGroup parent, int viewType) {
        return new AlbumMenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portadilla_menu_item, parent, false));
    }

    @Override
    public void onBind(int position, CMSItem selectedItem, ViewOutlineProvider viewOutlineProvider, UECMSListInteractionListener listener) {
        super.onBind(position, selectedItem, viewOutlineProvider, listener);
        // Set after super.onBind so the activated state reflects the current holder each time the
        // row is rebound.
        itemView.setActivated(isActivated());
    }
}
