/*
 * Renders a bulleted list cell: each string of an ElementUList becomes its own inflated row in a
 * LinearLayout, with a colored bullet prepended and the whole row parsed as HTML. The constructor
 * stores a sample row's default text size in a static field shared by all instances. Bind adds
 * rows scaled from that base when hasToResizeTextSize allows, and recycleHolder removes them so
 * reused holders start empty.
 */
package com.ue.projects.expansion.holders.noticias;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementUList;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.UListCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

public class ListCellViewHolder extends UListCellViewHolder {

    protected LinearLayout          mUListContainer;

    /**
     * Static, so the value from the most recently constructed holder applies to all holders. It is
     * the unscaled base that bind adds the size modifier to.
     */
    protected static float initialItemTextFontSize              = 0;

    public ListCellViewHolder(@NonNull View itemView) {
        super(itemView);
        mUListContainer = (LinearLayout) itemView.findViewById(R.id.noticia_detail_ulist_cell_container);
        if (mUListContainer != null){
            View layout = LayoutInflater.from(mUListContainer.getContext()).inflate(getItemLayout(), null);
            if (layout != null){
                TextView textSample = (TextView) layout.findViewById(R.id.noticia_detail_ulist_cell_item_text);
                if (textSample != null){
                    initialItemTextFontSize = textSample.getTextSize();
                }
            }
        }
    }

    public static RecyclerView.ViewHolder onCreateViewHolderUListCell(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_ulist, parent, false);
        return new ListCellViewHolder(v);
    }

    @Override
    public void recycleHolder() {
        if (mUListContainer != null){
            mUListContainer.removeAllViews();
        }
    }

    @Override
    public void onBindViewHolderUListCell(int position, CMSCell cmsCell) {
        ElementUList item = (ElementUList) cmsCell;
        if (mUListContainer != null){
            // A null text list yields zero rows instead of an exception.
            int totalItemsInList = (item.getTexts() != null) ? item.getTexts().size() : 0;
            for (int itemId = 0; itemId < totalItemsInList; itemId++){
                String itemText = item.getTexts().size() > itemId ? item.getTexts().get(itemId) : "";
                View itemLayout = LayoutInflater.from(mUListContainer.getContext()).inflate(getItemLayout(), null);
                if (itemLayout != null){
                    TextView itemTextTextView = (TextView) itemLayout.findViewById(R.id.noticia_detail_ulist_cell_item_text);
                    if (itemTextTextView != null){
                        // Example: item text "<b>Uno</b>" displays as a colored bullet, a space
                        // and a bold "Uno". Item text is inserted into the HTML without escaping,
                        // so any markup it contains is rendered.
                        itemTextTextView.setText(Html.fromHtml("<font color=\"#315b97\">\u2022</font> " + itemText));
                        if (hasToResizeTextSize()) {
                            itemTextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialItemTextFontSize + Utils.spToPx(itemTextTextView.getContext(), getTextSizeMod()));
                        }
                        // LinkMovementMethod makes links produced by the HTML parse respond to
                        // taps.
                        itemTextTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // Add to mUListContainer
                    mUListContainer.addView(itemLayout);
                }
            }
        }
    }
}
