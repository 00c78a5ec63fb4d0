/*
 * Paints a round, half-transparent black button with either a white pause sign or a white play
 * triangle, depending on an integer state, and redraws it whenever setState changes that state.
 * The view only stores and paints the state. It is clickable but handles no click itself, so
 * whatever listens for clicks must call setState to switch the icon.
 */
package com.ue.projects.framework.videos.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round play/pause button drawn on a canvas. STATE_PLAY (1): the video plays, a pause sign is
 * shown; STATE_PAUSE (2): the video is paused, a play triangle is shown.
 */
public class PlayPauseView extends View {

    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;

    /**
     * Starts paused, so a new view shows the play triangle.
     */
    private int state = STATE_PAUSE;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint icon = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(Color.argb(0x80, 0, 0, 0));
        icon.setColor(Color.WHITE);
        setClickable(true);
    }

    /**
     * Any value other than the two constants is ignored, and the current icon stays.
     */
    public void setState(int state) {
        if (state == STATE_PLAY || state == STATE_PAUSE) {
            this.state = state;
            invalidate();
        }
    }

    public int getState() {
        return state;
    }

    public boolean isPlay() {
        return state == STATE_PLAY;
    }

    public boolean isPause() {
        return state == STATE_PAUSE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The circle fits the shorter side. Before layout the size is zero, so nothing is drawn.
        float r = Math.min(w, h) / 2f;
        if (r <= 0) {
            return;
        }
        float cx = w / 2f, cy = h / 2f;
        canvas.drawCircle(cx, cy, r, background);
        // Both icons fit in a square reaching s, half the radius, from the centre; for r = 40, s =
        // 20.
        float s = r / 2f;
        if (state == STATE_PLAY) {
            // Each bar is s/2.5 wide and sits against the square's inner edge. With s = 20, bar =
            // 8, so the bars span cx-16..cx-8 and cx+8..cx+16.
            float bar = s / 2.5f;
            canvas.drawRect(cx - s * 0.8f, cy - s, cx - s * 0.8f + bar, cy + s, icon);
            canvas.drawRect(cx + s * 0.8f - bar, cy - s, cx + s * 0.8f, cy + s, icon);
        } else {
            // The path field is reused on every draw, so it is cleared before the triangle is
            // traced.
            path.reset();
            path.moveTo(cx - s * 0.6f, cy - s);
            path.lineTo(cx + s, cy);
            path.lineTo(cx - s * 0.6f, cy + s);
            path.close();
            canvas.drawPath(path, icon);
        }
    }
}
