/*
 * The e-mail variant of UEEditTextLayout. It overrides only the input type, which the parent
 * constructor applies to the EditText, so the keyboard offers e-mail characters.
 */
package com.ue.projects.framework.uecomponents.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/** E-mail field. */
public class UEEditMailLayout extends UEEditTextLayout {

    public UEEditMailLayout(Context context) {
        super(context);
    }

    public UEEditMailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int defaultInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }
}
