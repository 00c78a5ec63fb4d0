/*
 * Caps the measure specs handed to FrameLayout's own measuring, so the layout and its children are
 * measured as if the parent offered no more than the set width and height.
 */
package com.ue.projects.framework.uegraphs.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that never measures larger than its bounds (unbounded by default). */
public class FrameLayoutBounded extends FrameLayout {

    private int boundedWidth = Integer.MAX_VALUE;
    private int boundedHeight = Integer.MAX_VALUE;

    public FrameLayoutBounded(Context context) {
        super(context);
    }

    public FrameLayoutBounded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBounds(int maxWidth, int maxHeight) {
        // A zero or negative bound means no limit on that axis, and requestLayout makes the new
        // bounds take effect.
        this.boundedWidth = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
        this.boundedHeight = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(bound(widthMeasureSpec, boundedWidth), bound(heightMeasureSpec, boundedHeight));
    }

    private static int bound(int measureSpec, int max) {
        int size = MeasureSpec.getSize(measureSpec);
        // Only shrinks a spec that is larger than the bound. UNSPECIFIED becomes AT_MOST so the
        // bound acts as a cap, while EXACTLY 800 with a bound of 600 becomes EXACTLY 600.
        if (max < Integer.MAX_VALUE && size > max) {
            int mode = MeasureSpec.getMode(measureSpec);
            return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : mode);
        }
        return measureSpec;
    }
}
