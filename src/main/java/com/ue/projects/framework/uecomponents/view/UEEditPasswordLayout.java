/*
 * The password variant of UEEditTextLayout. Its input type masks the typed characters.
 */
package com.ue.projects.framework.uecomponents.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/** Password field (text hidden); getText() returns it untrimmed. */
public class UEEditPasswordLayout extends UEEditTextLayout {

    public UEEditPasswordLayout(Context context) {
        super(context);
    }

    public UEEditPasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int defaultInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    @Override
    public String getText() {
        // Unlike the parent, this does not trim: " abc " comes back as five characters, spaces
        // included.
        return editText.getText().toString();
    }
}
