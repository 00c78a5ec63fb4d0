/*
 * Renders a list of supporting items, each with a title and a description, into a LinearLayout,
 * inflating one item view per entry. Each TextView shows parsed HTML with tappable links and the
 * reader's size adjustment, and is hidden when its text is empty. The parent bind is overridden
 * completely: super is not called.
 */
package com.ue.projects.expansion.holders.noticias;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.ApoyoItem;
import com.ue.projects.framework.uecoreeditorial.celltype.ElementApoyos;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.ApoyosCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

public class ExpansionApoyosCellViewHolder extends ApoyosCellViewHolder {

    private LinearLayout mApoyosContainer;

    public ExpansionApoyosCellViewHolder(View itemView) {
        super(itemView);
        this.mApoyosContainer = (LinearLayout) itemView.findViewById(R.id.noticia_detail_apoyos_cell_container);
    }

    public static RecyclerView.ViewHolder onCreateViewHolderApoyosCell(ViewGroup parent, int viewType) {
        return new ExpansionApoyosCellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_apoyos, parent, false));
    }

    @Override
    public void onBindViewHolderApoyosCell(int position, CMSCell cell) {
        // Throws ClassCastException if the cell is not an ElementApoyos. getApoyos() must return a
        // non-null list, since size() is called on it.
        ElementApoyos elementApoyos = (ElementApoyos) cell;
        if (mApoyosContainer != null) {

            // The size is read once, so the list must not change during the loop.
            int size = elementApoyos.getApoyos().size();
            for (int i = 0; i < size; i++) {
                ApoyoItem item = elementApoyos.getApoyos().get(i);
                String title = item.getTitulo();
                String text = item.getDescripcion();

                // Inflated with a null parent, so root layout params are not applied. Views are
                // appended on every bind, and nothing in this method removes earlier ones.
                View itemView = LayoutInflater.from(mApoyosContainer.getContext()).inflate(getItemLayout(), null);
                if (itemView != null) {
                    TextView apoyosTitle = (TextView) itemView.findViewById(R.id.noticia_detail_apoyos_cell_item_title_text);
                    if (apoyosTitle != null) {
                        if (!TextUtils.isEmpty(title)) {
                            apoyosTitle.setText(Html.fromHtml(title));
                            if (hasToResizeTextSize()) {
                                // The size is set in pixels as the initial title size plus the
                                // modifier converted from sp, so repeated binds don't compound it.
                                apoyosTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialItemTitleTextFontSize + Utils.spToPx(apoyosTitle.getContext(), getTextSizeMod()));
                            }
                            // Makes links inside the parsed HTML respond to taps.
                            apoyosTitle.setMovementMethod(LinkMovementMethod.getInstance());
                            apoyosTitle.setVisibility(View.VISIBLE);
                        } else {
                            apoyosTitle.setVisibility(View.GONE);
                        }
                    }

                    TextView apoyosText = (TextView) itemView.findViewById(R.id.noticia_detail_apoyos_cell_item_text);
                    if (apoyosText != null) {
                        if (!TextUtils.isEmpty(text)) {
                            // Plain newlines become <br/> before parsing, because HTML treats a
                            // newline as whitespace. For example, "a\nb" renders on two lines
                            // instead of as "a b".
                            apoyosText.setText(Html.fromHtml(text.replaceAll("\n", "<br/>")));
                            if (hasToResizeTextSize()) {
                                apoyosText.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialItemTextFontSize + Utils.spToPx(apoyosText.getContext(), getTextSizeMod()));
                            }
                            apoyosText.setMovementMethod(LinkMovementMethod.getInstance());
                            apoyosText.setVisibility(View.VISIBLE);
                        } else {
                            apoyosText.setVisibility(View.GONE);
                        }
                    }

                    mApoyosContainer.addView(itemView);
                    // Debug log of each item's title after it is added.
                    Log.d("EXPANSIONDEBUG", "APOYO: " + item.getTitulo());
                }
            }
        }
    }
}
