package com.ue.projects.framework.uecoreeditorial.holders.portadillas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;

/**
 * Last row of a list that loads more when it is reached: a progress row that, once bound, asks the
 * listener for the next page or section.
 */
public class BlankViewHolder extends UEViewHolder {

    public BlankViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static BlankViewHolder onCreate(ViewGroup parent) {
        return new BlankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_blank_item, parent, false));
    }

    public void onBind(UECMSListContinuousNavigatioRefreshListener listener) {
        if (listener != null) {
            listener.onContinuousNavigationRefresh();
        }
    }
}
