/*
 * Shows the comments entry row of an article and forwards taps to an OnComentariosItemListener.
 * The factory inflates noticia_detail_comentarios_cell. The bind attaches one callback to both the
 * whole container and its main comment button. The holder asks for no preload and releases nothing
 * on recycle.
 */
package com.ue.projects.expansion.holders.noticias.comentarios;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;

public class ComentariosCMSItemViewHolder extends UEViewHolder {

    private View comentariosContainer;

    private ComentariosCMSItemViewHolder(View itemView) {
        super(itemView);

        comentariosContainer = itemView.findViewById(R.id.noticia_detail_comments_cell_container);
    }

    public static RecyclerView.ViewHolder onCreateViewHolderComentariosCMSItem(ViewGroup viewGroup) {
        ComentariosCMSItemViewHolder vh = new ComentariosCMSItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.noticia_detail_comentarios_cell, viewGroup, false));
        return vh;
    }

    /**
     * Listeners are replaced on every bind, so the latest listener wins. A null listener turns
     * taps into no-ops instead of failing. The cell argument is not read.
     */
    public void onBindViewHolderComentariosCMSItems(CMSCell cell, final ComentariosCMSItem.OnComentariosItemListener mChangeCommentListener) {
        if (comentariosContainer != null) {
            comentariosContainer.setOnClickListener(view -> {
                if (mChangeCommentListener != null) {
                    mChangeCommentListener.onComentariosItemClickListener();
                }
            });

            // The inner button gets its own listener because it takes the tap itself instead of
            // passing it to the container.
            comentariosContainer.findViewById(R.id.boton_principal_comentar).setOnClickListener(view -> {
                if (mChangeCommentListener != null) {
                    mChangeCommentListener.onComentariosItemClickListener();
                }
            });
        }
    }

    /**
     * Nothing is fetched ahead of binding, and recycleHolder has no resources to release.
     */
    @Override
    public boolean hasToPreload() {
        return false;
    }

    @Override
    public void recycleHolder() {

    }

}
