package com.ue.projects.framework.uecoreeditorial.holders.portadillas;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Row of a photo gallery in a CMS list (same views as a news row; the click is an album click).
 */
public abstract class AlbumViewHolder extends NoticiaViewHolder {

    public AlbumViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected void onItemClick(UECMSListInteractionListener listener, int position, View view) {
        listener.onAlbumClick(position, view);
    }
}
