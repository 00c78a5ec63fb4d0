/*
 * A RecyclerView subclass that adds no behaviour of its own. Its three constructors pass the
 * context, the layout attributes and the default style straight to RecyclerView, so it can be
 * created in code or inflated from XML through the two-argument constructor.
 */
package com.ue.projects.framework.uecollections.recyclers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows a SectionablePublicidadRecyclerAdapter (items, section headers and ad
 * slots); usable from layouts.
 */
public class SectionableRecyclerView extends RecyclerView {

    public SectionableRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SectionableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The default style attribute goes to RecyclerView unchanged; nothing here reads attributes.
     */
    public SectionableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
