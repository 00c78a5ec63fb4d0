/*
 * The phone variant of UEEditTextLayout. It changes only the input type the parent constructor
 * sets, so the keyboard shows the phone pad.
 */
package com.ue.projects.framework.uecomponents.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/** Mobile phone number field. */
public class UEEditMobileLayout extends UEEditTextLayout {

    public UEEditMobileLayout(Context context) {
        super(context);
    }

    public UEEditMobileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int defaultInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
