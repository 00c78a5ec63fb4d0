/*
 * Builds the list row for opinion items. The factory inflates the opinion row layout, binding
 * capitalises the section label after the inherited binding runs, and two overrides supply this
 * app's album and video icons.
 */
package com.ue.projects.expansion.holders.portadillas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.OpinionViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListInteractionListener;

public class OpinionItemViewHolder extends OpinionViewHolder {
    public OpinionItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * viewType is not used; the row is inflated with attachToRoot false so the list attaches it.
     */
    public static OpinionItemViewHolder onCreate(ViewGroup parent, int viewType) {
        return new OpinionItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.portadilla_opinion_item, parent, false));
    }

    @Override
    public void onBind(int position, CMSItem selectedItem, ViewOutlineProvider viewOutlineProvider, UECMSListInteractionListener listener) {
        super.onBind(position, selectedItem, viewOutlineProvider, listener);
        // Applied after super.onBind so it affects the text the base binding set.
        section.setAllCaps(true);
    }

    /**
     * The album icon matches the news rows, but the play icon is the smaller ic_icon_video rather
     * than the XL variant.
     */
    @Override
    public int getAlbumIconResource() {
        return R.drawable.ic_albumes;
    }

    @Override
    public int getPlayIconResource() {
        return R.drawable.ic_icon_video;
    }

}
