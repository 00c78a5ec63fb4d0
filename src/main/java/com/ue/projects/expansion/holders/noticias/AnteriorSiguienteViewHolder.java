/*
 * Renders the previous/next navigation row of a news detail list. onCreate inflates the layout and
 * wraps it in a holder. onBind shows or hides the whole row and each label depending on which of
 * the two texts the cell carries, and sends taps to the listener's previous or next callback.
 */
package com.ue.projects.expansion.holders.noticias;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment;

public class AnteriorSiguienteViewHolder extends UEViewHolder {

    /**
     * Shown only when the cell has a next text; tapping it calls onNextClick.
     */
    protected TextView siguiente;
    protected TextView anterior;
    /**
     * Separator that stays visible only while both labels are shown.
     */
    protected View divisor;

    public AnteriorSiguienteViewHolder(View itemView) {
        super(itemView);

        this.siguiente = (TextView) itemView.findViewById(R.id.noticia_detail_others_next);
        this.anterior = (TextView) itemView.findViewById(R.id.noticia_detail_others_previous);
        this.divisor = itemView.findViewById(R.id.noticia_detail_others_divisor);
    }

    public static RecyclerView.ViewHolder onCreate(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.anterior_siguiente_cell, parent, false);

        AnteriorSiguienteViewHolder holder =
                new AnteriorSiguienteViewHolder(view);
        return holder;
    }

    /**
     * Hides the whole row when the cell is not an AnteriorSiguienteItem, or when both texts are
     * null or empty, so a recycled holder never shows stale labels. mListener must be non-null
     * whenever a label is shown, because the click handlers call it without a check.
     */
    public void onBind(CMSCell cell, final UECMSItemDetailFragment.OnUECMSItemDetailListener mListener) {

        if (cell instanceof AnteriorSiguienteItem) {
            final AnteriorSiguienteItem anteriorSiguiente = ((AnteriorSiguienteItem) cell);
            if (TextUtils.isEmpty(anteriorSiguiente.getAnterior()) && TextUtils.isEmpty(anteriorSiguiente.getSiguiente())) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                // The divider is made visible first and then hidden by whichever branch below
                // finds its text empty. For example, previous "A" with next "" leaves the previous
                // label shown, the next label gone and the divider gone.
                divisor.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(anteriorSiguiente.getAnterior())) {
                    anterior.setVisibility(View.VISIBLE);
                    anterior.setText(anteriorSiguiente.getAnterior());
                    anterior.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onPreviousClick();
                        }
                    });
                } else {
                    anterior.setVisibility(View.GONE);
                    divisor.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(anteriorSiguiente.getSiguiente())) {
                    siguiente.setVisibility(View.VISIBLE);
                    siguiente.setText(anteriorSiguiente.getSiguiente());
                    siguiente.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onNextClick();
                        }
                    });
                } else {
                    siguiente.setVisibility(View.GONE);
                    divisor.setVisibility(View.GONE);
                }
            }
        } else {
            this.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is released here; onBind sets the visibility of every view on each bind.
     */
    @Override
    public void recycleHolder() {

    }

    @Override
    public boolean hasToPreload() {
        return false;
    }
}
