package com.ue.projects.framework.uecomponents.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Notice box of the registration screens; its content comes from the layout. */
public class UEContextualNotificacionLayout extends LinearLayout {

    public UEContextualNotificacionLayout(Context context) {
        super(context);
    }

    public UEContextualNotificacionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
