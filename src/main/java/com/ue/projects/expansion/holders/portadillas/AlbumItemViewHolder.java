/*
 * Builds the list row for album items. A static factory inflates the album row layout into a new
 * holder. Binding runs the inherited album binding first and then forces the section label to
 * render in capitals.
 */
package com.ue.projects.expansion.holders.portadillas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.AlbumViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListInteractionListener;

public class AlbumItemViewHolder extends AlbumViewHolder {
    public AlbumItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates with attachToRoot false, so the parent's layout params apply but the list attaches
     * the row itself; viewType is not used.
     */
    public static AlbumItemViewHolder onCreate(ViewGroup parent, int viewType) {
        return new AlbumItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portadilla_album_item, parent, false));
    }

    @Override
    public void onBind(int position, CMSItem selectedItem, ViewOutlineProvider viewOutlineProvider, UECMSListInteractionListener listener) {
        super.onBind(position, selectedItem, viewOutlineProvider, listener);
        // Runs after super.onBind so the capitals setting applies to whatever text the inherited
        // binding placed in the section label.
        section.setAllCaps(true);
    }
}
