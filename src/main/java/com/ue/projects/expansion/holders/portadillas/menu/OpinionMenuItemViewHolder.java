/*
 * Builds the menu variant of the opinion row. It inflates the shared menu item layout and inherits
 * the capitalised section label and icon overrides from the opinion row holder. After each bind it
 * mirrors isActivated() onto the root view.
 */
package com.ue.projects.expansion.holders.portadillas.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.holders.portadillas.OpinionItemViewHolder;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListInteractionListener;

public class OpinionMenuItemViewHolder extends OpinionItemViewHolder {
    public OpinionMenuItemViewHolder(View itemView) {
        super(itemView);
    }

    public static OpinionMenuItemViewHolder onCreate(ViewGroup parent, int viewType) {
        return new OpinionMenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portadilla_menu_item, parent, false));
    }

    @Override
    public void onBind(int position, CMSItem selectedItem, ViewOutlineProvider viewOutlineProvider, UECMSListInteractionListener listener) {
        super.onBind(position, selectedItem, viewOutlineProvider, listener);
        // Runs after super.onBind, which also capitalises the section label, so both adjustments
        // apply on every rebind.
        itemView.setActivated(isActivated());
    }
}
