/*
 * A RecyclerView that adds nothing of its own: its three constructors pass straight to
 * RecyclerView's, so it can be built in code or inflated from XML, with or without a default
 * style.
 */
package com.ue.projects.framework.uecoreeditorial.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView of the settings lists. */
public class RecyclerViewObservable extends RecyclerView {

    public RecyclerViewObservable(Context context) {
        super(context);
    }

    public RecyclerViewObservable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewObservable(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
