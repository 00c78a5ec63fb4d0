package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementYoutube;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;

/**
 * Cell of a YouTube video: a play button that hands the video's watch URL to a listener (which
 * opens it). Subclasses embed a player instead.
 */
public class YoutubeCellViewHolder extends UEViewHolder {

    /** Receives the watch URL of the tapped video. */
    public interface OnYoutubeCellClickListener {
        void onYoutubeCellClick(String url);
    }

    public static final String YOUTUBE_WATCH_URL = "https://www.youtube.com/watch?v=";

    protected final ImageView play;

    public YoutubeCellViewHolder(@NonNull View itemView) {
        super(itemView);
        play = itemView.findViewById(R.id.ue_youtube_play);
    }

    public static RecyclerView.ViewHolder onCreateViewHolderYoutubeCell(ViewGroup parent) {
        return new YoutubeCellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_youtube, parent, false));
    }

    public void onBindViewHolderYoutubeCell(ElementYoutube elementYoutube, OnYoutubeCellClickListener listener) {
        if (elementYoutube == null || TextUtils.isEmpty(elementYoutube.getVideoId())) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        String url = YOUTUBE_WATCH_URL + elementYoutube.getVideoId();
        View target = play != null ? play : itemView;
        target.setOnClickListener(v -> {
            if (listener != null) {
                listener.onYoutubeCellClick(url);
            }
        });
    }

    /** The cell left the screen. */
    public void onViewDetachedFromWindow() {
    }
}
