package com.ue.projects.framework.uecoreeditorial.holders.portadillas;

import android.view.View;

import androidx.annotation.NonNull;

import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;

/**
 * Holder of a CMS list row that can be marked as the selected ("activated") one.
 */
public abstract class UEPortadillaViewHolder extends UEViewHolder {

    private boolean activated = false;

    public UEPortadillaViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
