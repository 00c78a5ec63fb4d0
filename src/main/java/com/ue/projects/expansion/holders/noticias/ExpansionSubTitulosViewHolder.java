/*
 * Subtitle cell holder that keeps the parent's subtitle rendering but supplies its own container,
 * row layout and color resources through overridden getters. The constructor records the default
 * pixel text size of a sample subtitle row in a static field shared by every instance.
 * recycleHolder empties the container between binds.
 */
package com.ue.projects.expansion.holders.noticias;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;

public class ExpansionSubTitulosViewHolder extends SubtituloViewHolder {

    protected static float initialSubtituloTextFontSize         = 0;

    protected LinearLayout                              mSubtitleContainer;

    public ExpansionSubTitulosViewHolder(@NonNull View itemView) {
        super(itemView);
        mSubtitleContainer = (LinearLayout) itemView.findViewById(R.id.ue_cms_item_detail_subtitle_container);
        if (mSubtitleContainer != null){
            View layout = LayoutInflater.from(mSubtitleContainer.getContext()).inflate(R.layout.ue_cell_subtitles_item, null);
            if (layout != null){
                TextView textSample = (TextView) layout.findViewById(R.id.ue_cms_item_detail_subtitle);
                if (textSample != null){
                    initialSubtituloTextFontSize = textSample.getTextSize();
                }
            }
        }
    }

    /**
     * This overload takes only the parent ViewGroup, while the inherited factory of the same name
     * also takes a viewType. Both exist side by side, and each builds its own class.
     */
    public static RecyclerView.ViewHolder onCreateViewHolderSubTitle(@NonNull ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_subtitle, parent, false);
        return new ExpansionSubTitulosViewHolder(v);
    }

    @Override
    public void recycleHolder(){
        if (mSubtitleContainer != null){
            mSubtitleContainer.removeAllViews();
        }
    }

    @Override
    public int getDefaultColorResource(){
        return R.color.noticia_text;
    }

    @Override
    public int getHighlightColorResource(){
        return R.color.section_title;
    }

    /**
     * Returns the same row layout that the constructor samples for its base text size, replacing
     * the parent's row layout.
     */
    @Override
    public int getSubtitleItemLayoutResource(){
        return R.layout.ue_cell_subtitles_item;
    }

    @Override
    public LinearLayout getSubtitleContainer(){
        return mSubtitleContainer;
    }

}
