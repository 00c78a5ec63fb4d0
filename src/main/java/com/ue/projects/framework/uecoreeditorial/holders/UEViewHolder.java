package com.ue.projects.framework.uecoreeditorial.holders;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the framework's and the app's RecyclerView holders.
 */
public abstract class UEViewHolder extends RecyclerView.ViewHolder {

    public UEViewHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** True when the holder's content must be loaded before it is shown (e.g. an ad). */
    public boolean hasToPreload() {
        return false;
    }

    /** Frees what the holder holds (players, listeners) when it leaves the list. */
    public void recycleHolder() {
    }
}
