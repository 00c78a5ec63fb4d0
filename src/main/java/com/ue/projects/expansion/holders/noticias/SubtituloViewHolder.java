/*
 * Library subtitle holder specialised with this app's highlight color and subtitle row layout,
 * while the parent class keeps the rendering. Instances come from onCreateViewHolderSubTitle,
 * which inflates the subtitle cell layout; viewType does not affect the result.
 */
package com.ue.projects.expansion.holders.noticias;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.SubTitulosViewHolder;

public class SubtituloViewHolder extends SubTitulosViewHolder {

    public SubtituloViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static RecyclerView.ViewHolder onCreateViewHolderSubTitle(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_subtitle, parent, false);
        return new SubtituloViewHolder(v);
    }

    @Override
    public int getHighlightColorResource() {
        return R.color.section_title;
    }

    @Override
    public int getSubtitleItemLayoutResource() {
        // Uses a row layout different from the one ExpansionSubTitulosViewHolder supplies, so the
        // two subclasses render subtitle rows differently.
        return R.layout.noticia_detail_subtitulo_cell_item;
    }
}
