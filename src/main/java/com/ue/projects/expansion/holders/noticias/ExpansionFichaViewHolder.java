/*
 * Renders a fact-sheet cell as an optional image followed by one row per subtitle/text pair, each
 * row inflated from an item layout into a LinearLayout container. Holders are built only through
 * onCreateViewHolderFichaCell, whose constructor measures a sample row's text size into a static
 * field shared by every instance. onBindViewHolderFichaCell appends views to the container and
 * recycleHolder removes them, so recycle must run between binds or rows pile up.
 */
package com.ue.projects.expansion.holders.noticias;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementFicha;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.FichaCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

public class ExpansionFichaViewHolder extends FichaCellViewHolder {

    /**
     * Pixel text size of a freshly inflated item row, rewritten by every constructor. Because it
     * is static, all holders of this class read the value from the most recent construction. Bind
     * adds the size modifier on top of this unscaled base.
     */
    private static float initialItemTextFontSize         = 0;

    private LinearLayout                mFichaContainer;

    /**
     * Private, so instances come only from onCreateViewHolderFichaCell. A throwaway row is
     * inflated with a null parent only to read its default text size, so later resizing starts
     * from the layout's value and not from a size a previous bind already changed.
     */
    private ExpansionFichaViewHolder(@NonNull View itemView) {
        super(itemView);
        mFichaContainer = (LinearLayout) itemView.findViewById(R.id.noticia_detail_ficha_cell_container);
        if (mFichaContainer != null){
            View layout = LayoutInflater.from(mFichaContainer.getContext()).inflate(getItemLayout(), null);
            if (layout != null){
                TextView textSample = (TextView) layout.findViewById(R.id.noticia_detail_ficha_cell_item_text);
                if (textSample != null){
                    initialItemTextFontSize = textSample.getTextSize();
                }
            }
        }
    }

    public static RecyclerView.ViewHolder onCreateViewHolderFichaCell(@NonNull ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_ficha, parent, false);
        return new ExpansionFichaViewHolder(v);
    }

    @Override
    public LinearLayout getmFichaContainer() {
        return mFichaContainer;
    }

    @Override
    public void recycleHolder() {
        if (mFichaContainer != null){
            // Bind appends the image and rows every time, so clearing here keeps a reused holder
            // from showing the previous cell's content.
            mFichaContainer.removeAllViews();
        }
    }

    @Override
    public void onBindViewHolderFichaCell(CMSCell cmsCell) {
        // The cast assumes only ElementFicha cells are routed here; any other CMSCell throws
        // ClassCastException.
        ElementFicha item = (ElementFicha) cmsCell;
        if (mFichaContainer != null){
            // Load image if there is one defined
            MultimediaImage fichaImage = item.getMultimediaImagen();
            // Create image layout to add to fichaContainer
            View imageLayout = LayoutInflater.from(mFichaContainer.getContext()).inflate(getImageLayout(), null);
            // Set image on imageView
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.noticia_detail_ficha_cell_item_image);
            // The image layout is inflated on every bind but attached only when the view exists
            // and the URL is non-empty, so cells without an image start directly with text rows.
            if (imageView != null && fichaImage != null && fichaImage.getUrl() != null && !TextUtils.isEmpty(fichaImage.getUrl())){
                UECoreManager.Companion.getInstance().getImageLoaderInterface().loadImage(getContext(), fichaImage.getUrl(), imageView, 300);
                // Add whole imageLayout to mFichaContainer
                mFichaContainer.addView(imageLayout);
            }

            // Row count is the larger of the two list sizes, and a null list counts as absent. For
            // example, 3 subtitles and 5 texts give 5, 4 subtitles with null texts give 4, and
            // both null give 0, which adds no rows.
            int totalNumberItems = 0;
            if (item.getSubtitles() != null) {
                if (item.getTexts() != null && item.getSubtitles().size() <= item.getTexts().size()) {
                    totalNumberItems = item.getTexts().size();
                } else {
                    totalNumberItems = item.getSubtitles().size();
                }
            } else if (item.getTexts() != null) {
                totalNumberItems = item.getTexts().size();
            }
            if (totalNumberItems > 0)
            {
                // Many items
                for  (int i = 0; i < totalNumberItems; i++)
                {
                    // Create item layout to add to fichaContainer
                    View itemLayout = LayoutInflater.from(mFichaContainer.getContext()).inflate(getItemLayout(), null);
                    // Extract strings to populate text
                    String subtitlePart = "";
                    // Positions past the end of the shorter list fall back to empty strings, so a
                    // row with only a text or only a subtitle still renders.
                    String textPart = "";
                    if  (item.getSubtitles() != null && item.getSubtitles().size() > i) {
                        subtitlePart = item.getSubtitles().get(i);
                    }
                    if  (item.getTexts() != null && item.getTexts().size() > i) {
                        textPart = item.getTexts().get(i);
                    }

                    // Set texts on itemTextView
                    TextView itemTextTextView = (TextView) itemLayout.findViewById(R.id.noticia_detail_ficha_cell_item_text);
                    if (itemTextTextView != null){
                        // Subtitle and text are joined with three spaces and parsed as HTML in one
                        // pass. The SPANNABLE buffer type is what lets the cast to Spannable below
                        // succeed so spans can be added afterwards.
                        itemTextTextView.setText(Html.fromHtml(subtitlePart + "   " + textPart), TextView.BufferType.SPANNABLE);
                        itemTextTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        // Unlike the other list holders, this resize is not gated by
                        // hasToResizeTextSize, so the base size plus the modifier converted from
                        // sp is always applied.
                        itemTextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialItemTextFontSize + Utils.spToPx(itemTextTextView.getContext(), getTextSizeMod()));
                        Spannable itemTextViewSpannable = (Spannable)itemTextTextView.getText();
                        // HTML parsing can shorten the subtitle by dropping tags and entities, so
                        // the parsed subtitle length is used. Capping it keeps setSpan
                        // within bounds.
                        int subtitleLength = Html.fromHtml(subtitlePart).length();
                        // Example: subtitle "<b>Edad</b>" parses to "Edad", which has length 4, so
                        // the first four characters of the row get styled.
                        int lengthToStyle = (subtitleLength <= itemTextViewSpannable.length()) ? subtitleLength : itemTextViewSpannable.length();
                        // Both spans cover the same range starting at 0, so only the subtitle
                        // prefix gets the accent color and bold, while the text after the three
                        // spaces keeps the default style.
                        itemTextViewSpannable.setSpan(new ForegroundColorSpan(itemTextTextView.getContext().getResources().getColor(R.color.ue_accent)), 0, lengthToStyle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        itemTextViewSpannable.setSpan (new StyleSpan(Typeface.BOLD), 0, lengthToStyle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    // Add itemLayout to mFichaContainer
                    mFichaContainer.addView(itemLayout);
                }
            }
        }
    }
}
