package com.ue.projects.framework.uecoreeditorial.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shared helpers of the article-detail cell holders: the reader's text size offset (in sp, set by
 * the detail fragment from its getInitialFontSize()/changeFontSize) and the lookup of a holder's
 * views, which adds the view to the row when the row's layout does not have it.
 */
public final class DetailCellViews {

    private static int sTextSizeMod = 0;

    private DetailCellViews() {
    }

    /** Offset, in sp, added to the initial size of the detail texts. */
    public static int getTextSizeMod() {
        return sTextSizeMod;
    }

    public static void setTextSizeMod(int textSizeMod) {
        sTextSizeMod = textSizeMod;
    }

    /** The TextView {@code id} of the row; when the layout has none, a new one added at its end. */
    public static TextView text(View itemView, int id) {
        View view = itemView.findViewById(id);
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (!(itemView instanceof ViewGroup)) {
            return null;
        }
        TextView textView = new TextView(itemView.getContext());
        textView.setId(id);
        ((ViewGroup) itemView).addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /** The vertical container {@code id} of the row; when the layout has none, a new one. */
    public static LinearLayout container(View itemView, int id) {
        View view = itemView.findViewById(id);
        if (view instanceof LinearLayout) {
            return (LinearLayout) view;
        }
        if (!(itemView instanceof ViewGroup)) {
            return null;
        }
        LinearLayout layout = new LinearLayout(itemView.getContext());
        layout.setId(id);
        layout.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) itemView).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** Initial text size (px) of a TextView, 0 for none. */
    public static float textSize(TextView textView) {
        return textView != null ? textView.getTextSize() : 0;
    }
}
