/*
 * A form field built in code: a single-line EditText above a smaller status line. Constructor
 * attributes android:text and android:hint are copied to the EditText. The status line shows the
 * error when one is set, otherwise the helper text, and it is hidden when neither has content.
 * Subclasses change only the input type and, for passwords, how the text is read.
 */
package com.ue.projects.framework.uecomponents.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Form field of the registration screens: an EditText (hint from android:hint or setHint) with a
 * line below that shows the helper text, or the error while there is one.
 */
public class UEEditTextLayout extends LinearLayout {

    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);
    private static final int HELPER_COLOR = Color.GRAY;

    protected final EditText editText;
    private final TextView bottomText;
    private CharSequence helperText;
    private CharSequence error;

    public UEEditTextLayout(Context context) {
        this(context, null);
    }

    public UEEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        // defaultInputType is called from this constructor, so an override runs before the
        // subclass's own fields are initialised. It must return a constant and must not read
        // subclass state.
        editText.setInputType(defaultInputType());
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomText = new TextView(context);
        bottomText.setTextSize(12);
        bottomText.setVisibility(View.GONE);
        addView(bottomText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // sorted ascending, as obtainStyledAttributes requires
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
            // Index 0 is text and index 1 is hint, following the order of the array passed above.
            CharSequence text = a.getText(0);
            CharSequence hint = a.getText(1);
            // Both values have already been read, so the TypedArray can be returned to the pool
            // here.
            a.recycle();
            if (text != null) editText.setText(text);
            if (hint != null) editText.setHint(hint);
        }
    }

    /** Input type of the field (subclasses: mail, phone, password). */
    protected int defaultInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    public EditText getEditText() {
        return editText;
    }

    /** The text typed, trimmed of surrounding spaces. */
    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHelperText(String helperText) {
        this.helperText = helperText;
        refreshBottom();
    }

    /** Shows the error below the field (an empty or null error removes it). */
    public void setError(String error) {
        // An empty string is stored as null, so refreshBottom only needs a null check to tell "no
        // error" apart.
        this.error = TextUtils.isEmpty(error) ? null : error;
        refreshBottom();
    }

    public void removeError() {
        setError(null);
    }

    public CharSequence getError() {
        return error;
    }

    private void refreshBottom() {
        // The error has priority. After removeError the helper text, if any, shows again in grey.
        if (error != null) {
            bottomText.setText(error);
            bottomText.setTextColor(ERROR_COLOR);
            bottomText.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(helperText)) {
            bottomText.setText(helperText);
            bottomText.setTextColor(HELPER_COLOR);
            bottomText.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so a later show never briefly displays stale
            // text.
            bottomText.setText("");
            bottomText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests on the layout go to the inner EditText, so the cursor lands in the field.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }
}
