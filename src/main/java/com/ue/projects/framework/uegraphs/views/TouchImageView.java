/*
 * Draws an image that can be scaled and moved by touch while zoom is enabled. The two gesture
 * detectors set the scale and offset fields, and onDraw applies them to the canvas. Each change is
 * clamped and followed by invalidate, so the offset stays within the zoomed image and the view
 * redraws.
 */
package com.ue.projects.framework.uegraphs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView of a map. With the zoom listener on, it zooms with a pinch (1x to 4x) and pans with a
 * drag; with it off it behaves as a plain ImageView.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private boolean zoomEnabled = false;
    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor multiplies the current scale and the result is clamped, e.g. scale
                // 3.5 × factor 1.5 = 5.25 becomes 4; a new scale changes the pan limits, hence the
                // clamp after it.
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                clampTranslation();
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX/Y are the previous position minus the current one, so subtracting them
                // moves the image along with the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                clampTranslation();
                invalidate();
                return true;
            }
        });
    }

    /** Turns pinch zoom, pan and area taps on or off (off resets the zoom). */
    public void setZoomListener(boolean zoomActive) {
        this.zoomEnabled = zoomActive;
        if (!zoomActive) {
            scale = 1f;
            translateX = 0f;
            translateY = 0f;
            invalidate();
        }
    }

    public float getCurrentZoom() {
        return scale;
    }

    private void clampTranslation() {
        // Scaling is about the top-left corner, so the image overhangs the view by size × (scale −
        // 1): at width 500 and scale 2 translateX stays in [-500, 0], and at scale 1 both limits
        // are 0.
        float maxX = getWidth() * (scale - 1f);
        float maxY = getHeight() * (scale - 1f);
        translateX = Math.max(-maxX, Math.min(0f, translateX));
        translateY = Math.max(-maxY, Math.min(0f, translateY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the gesture's later events
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Translating before scaling keeps the offset in view pixels instead of multiplying it by
        // the scale; save/restore keeps this transform out of later drawing.
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);
        super.onDraw(canvas);
        canvas.restore();
    }
}
