package com.ue.projects.framework.uecoreeditorial.holders.portadillas;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Row of an opinion item in a CMS list (same views as a news row; the click is an opinion click).
 */
public abstract class OpinionViewHolder extends NoticiaViewHolder {

    public OpinionViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected void onItemClick(UECMSListInteractionListener listener, int position, View view) {
        listener.onOpinionClick(position, view);
    }
}
