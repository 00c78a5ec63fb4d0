/*
 * A read-only field built in code: a TextView with a smaller red error line below it, which stays
 * hidden until a non-empty error is set. android:text and android:hint from the layout are copied
 * to the TextView. The setters and getters forward to that inner TextView.
 */
package com.ue.projects.framework.uecomponents.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Read-only field of the registration screens (e-mail shown, date picked...): a TextView
 * (android:text/android:hint) with an error line below it.
 */
public class UETextViewLayout extends LinearLayout {

    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    private final TextView textView;
    private final TextView errorView;

    public UETextViewLayout(Context context) {
        this(context, null);
    }

    public UETextViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorView = new TextView(context);
        errorView.setTextSize(12);
        errorView.setTextColor(ERROR_COLOR);
        errorView.setVisibility(View.GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // Reads only the text and hint attributes. Other XML attributes apply to the layout
            // itself, not to the inner TextView.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
            // Index 0 holds text and index 1 holds hint, in the order of the array above.
            CharSequence text = a.getText(0);
            CharSequence hint = a.getText(1);
            a.recycle();
            if (text != null) textView.setText(text);
            if (hint != null) textView.setHint(hint);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public CharSequence getText() {
        // Returns the TextView's CharSequence as is. It is not converted to a String and not
        // trimmed, unlike UEEditTextLayout.getText.
        return textView.getText();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    /** Shows the error below the text (an empty or null error removes it). */
    public void setError(String error) {
        // Both null and "" hide the line, and the old message is cleared so it doesn't linger.
        if (TextUtils.isEmpty(error)) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
