/*
 * Draws one horizontal stacked bar: a rounded background across the padded width, then each item
 * as a coloured segment whose width is its value divided by total, clipped to a rounded rectangle
 * that grows or shrinks during animation, plus an optional centre line and centre bitmap. setData,
 * addData, removeData and removeAll change the list and then either invalidate or start an
 * animation. The animation runnable computes an interpolated progress every 25 ms for
 * DEFAULT_ANIMATION_TIME ms and shrinks the items held in mDataDeletes. onDraw moves the visible
 * width from currentSpaceVisibleStart toward the new end. Items being removed stay in mData,
 * weighted by their remaining fraction, until they have faded out.
 */
package com.ue.projects.framework.uegraphs.horizontalbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ue.projects.framework.uegraphs.R;
import com.ue.projects.framework.uegraphs.data.UEItemData;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class UEHorizontalBarView extends View {
    public UEHorizontalBarView(Context context) {
        super(context);
        init(null, 0);
    }

    public UEHorizontalBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public UEHorizontalBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Pre-scaled by setMiddleIndicator to a mMiddleIndicatorSize square, so onDraw draws it
     * without scaling.
     */
    private Bitmap mMiddleIndicatorBitmap;

    private ArrayList<UEItemData> mData;

    private static final int DEFAULT_MIDDLE_INDICATOR_SIZE_DP = 16;

    private static final int DEFAULT_LINE_INDICATOR_WIDTH_DP = 1;

    private static final float DEFAULT_TOTAL = 100f;

    private static final int DEFAULT_ANIMATION_TIME = 600;

    private static final int DEFAULT_BAR_BACKGROUND_COLOR = Color.WHITE;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * The value that maps to the full bar width; any sum above it is clipped to the bar's right
     * edge.
     */
    private float total = DEFAULT_TOTAL;
    private long lastTimeDrawing = 0;

    private long mTimeAnimationStart = 0;

    /**
     * Elapsed fraction of the animation, before interpolation; set to 1 once the animation has
     * stopped.
     */
    float currentAnimationTime = -1;
    /**
     * Interpolated progress from 0 to 1 that onDraw uses to blend the start width toward the
     * target width.
     */
    float currentAnimationProcess = 1;
    /**
     * Bar width in pixels when the current animation started; the growth or shrinkage begins from
     * here.
     */
    float currentSpaceVisibleStart = 0;
    /**
     * Bar width in pixels drawn by the latest onDraw, used as the next start width.
     */
    float currentSpaceVisible = 0;

    private RectF mBarRectTotal = new RectF();
    private RectF mBarRect = new RectF();

    private Path exclusionPath = new Path();
    private float cornerRadius = dpToPx(4);

    private Interpolator interpolator = new DecelerateInterpolator();

    private Paint barMiddleIndicatorPaint;
    private Paint lineIndicatorPaint;
    private Paint barPaint;

    private boolean mShowMiddleIndicator = false;
    private boolean mShowLineIndicator = false;

    private int mMiddleIndicatorSize = dpToPx(DEFAULT_MIDDLE_INDICATOR_SIZE_DP);

    private int mLineIndicatorColor = Color.BLACK;

    private int mBarBackgroundColor;

    private int mLineIndicatorSize = dpToPx(DEFAULT_LINE_INDICATOR_WIDTH_DP);

    /**
     * Items being removed with animation, mapped to (fraction when this fade started, fraction
     * left now). The concurrent map lets the runnable remove and replace entries while it iterates
     * keySet.
     */
    private ConcurrentHashMap<UEItemData, Pair<Float, Float>> mDataDeletes = new ConcurrentHashMap<>();

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.UEHorizontalBarView, defStyle, 0);

        // Reads the styled attributes once; later appearance changes go through setters, and not
        // every setter redraws.
        mShowMiddleIndicator = a.getBoolean(R.styleable.UEHorizontalBarView_horizontal_show_middle_indicator, false);
        mBarBackgroundColor = a.getColor(R.styleable.UEHorizontalBarView_horizontal_bar_background_color, DEFAULT_BAR_BACKGROUND_COLOR);
        mShowLineIndicator = a.getBoolean(R.styleable.UEHorizontalBarView_horizontal_show_line_indicator, false);
        mLineIndicatorColor = a.getColor(R.styleable.UEHorizontalBarView_horizontal_line_indicator_color, Color.BLACK);
        mLineIndicatorSize = a.getDimensionPixelSize(R.styleable.UEHorizontalBarView_horizontal_line_indicator_size, dpToPx(DEFAULT_LINE_INDICATOR_WIDTH_DP));


        final Drawable middle_indicator = a.getDrawable(
                R.styleable.UEHorizontalBarView_horizontal_middle_indicator);

        if (middle_indicator != null) {
            // Field initialisers have already run, so mMiddleIndicatorSize is set before the
            // bitmap is built here.
            setMiddleIndicator(middle_indicator);
        }

        a.recycle();


        // Padding is cached here, and onDraw uses these copies rather than the view's current
        // padding.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        // Set up the paints
        lineIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineIndicatorPaint.setStyle(Paint.Style.STROKE);
        lineIndicatorPaint.setColor(mLineIndicatorColor);
        lineIndicatorPaint.setStrokeWidth(mLineIndicatorSize);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        barMiddleIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barMiddleIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    private boolean mAnimationRunnning = false;

    /**
     * Each frame computes the progress, advances every fading item, redraws and posts itself again
     * while the animation runs.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mData == null || mData.size() == 0) {
                return;
            }

            if (lastTimeDrawing == 0)
                lastTimeDrawing = System.currentTimeMillis();


            long diff = System.currentTimeMillis() - mTimeAnimationStart;
            // Example: after 300 ms of 600 ms the time is 0.5, and the decelerate curve 1-(1-t)²
            // gives a progress of 0.75.
            currentAnimationTime = mAnimationRunnning ? ((float) diff) / ((float) DEFAULT_ANIMATION_TIME) : 1;
            currentAnimationProcess = interpolator.getInterpolation(currentAnimationTime);

            for (UEItemData dataSource : mDataDeletes.keySet()) {
                Float process = mDataDeletes.get(dataSource).first;
                // Remaining equals the starting fraction times (1 - progress); for example 1 × (1
                // - 0.75) leaves 0.25 of the item's width.
                float remaining = process - process * currentAnimationProcess;
                // A near-zero remainder ends the fade, so the item leaves both the map and the
                // data list.
                if (remaining <= 0.001f) {
                    mDataDeletes.remove(dataSource);
                    mData.remove(dataSource);
                } else {
                    // The starting fraction is kept so that each frame scales from the same base,
                    // not from the previous frame.
                    mDataDeletes.put(dataSource, new Pair<>(process, remaining));
                }
            }

            // Frames repeat every 25 ms. The flag clears only after the next frame is posted, so
            // one last pass runs with time 1, removes fading items and redraws without posting
            // again.
            if (mAnimationRunnning) {
                invalidate();
                postDelayed(this, 25);
                if (diff > DEFAULT_ANIMATION_TIME) {
                    mAnimationRunnning = false;
                }
            } else {
                postInvalidate();
            }
        }
    };

    private void startPointAnimation(boolean newAnimation) {
        // Cancels any pending frame, so only one runnable chain ever drives the animation.
        removeCallbacks(mAnimationRunnable);
        if (newAnimation) {
            // A new animation grows the bar from zero width.
            currentSpaceVisibleStart = 0;
            currentSpaceVisible = 0;
        } else {
            // Continues from the width last drawn, so adding or removing items animates from where
            // the bar is now.
            currentSpaceVisibleStart = currentSpaceVisible;
            currentSpaceVisible = 0;
            // Zero progress makes any draw before the first frame show the start width unchanged.
            currentAnimationProcess = 0;
        }
        mTimeAnimationStart = System.currentTimeMillis();
        mAnimationRunnning = true;
        post(mAnimationRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float space = currentSpaceVisibleStart;
        final int width = getWidth();
        final int height = getHeight();
        // When either indicator shows, the bar is inset by half the indicator size on every side
        // so the overhanging indicator fits inside the view. For example, 16 dp at density 2 is 32
        // px, giving a 16 px inset.
        final float indicatorBitmapOffset = mShowMiddleIndicator || mShowLineIndicator ? mMiddleIndicatorSize / 2f : 0;
        final float left = paddingLeft + indicatorBitmapOffset;
        final float right = width - paddingRight - indicatorBitmapOffset;
        final float top = paddingTop + indicatorBitmapOffset;
        final float bottom = height - paddingBottom - indicatorBitmapOffset;
        final float auxTotalWidth = right - left;

        canvas.save();
        mBarRect.set(left, top, right, bottom);
        mBarRect.set(left, top, right, bottom);
        // The background fills the whole padded area, clipped to rounded corners, whatever the
        // data.
        exclusionPath.reset();
        exclusionPath.addRoundRect(mBarRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        canvas.clipPath(exclusionPath);
        barPaint.setColor(mBarBackgroundColor);
        canvas.drawRect(mBarRect, barPaint);
        canvas.restore();

        float currentTotalSize = 0;
        if (mData != null && mData.size() > 0) {
            for (int i = 0, j = mData.size(); i < j; i++) {

                UEItemData currentItem = mData.get(i);
                Pair<Float, Float> pairProcess = mDataDeletes.get(currentItem);
                Float process = 1f;
                if (pairProcess != null) {
                    process = pairProcess.second == null ? 1f : pairProcess.second;
                }

                // Items that are fading out count only their remaining fraction, so the target
                // width shrinks frame by frame.
                currentTotalSize += currentItem.getValue() * process;
            }
            // Example: values 30 and 20 with total 100 on a 400 px bar give a target of 200 px; a
            // total of 0 or less gives 0.
            float currentXEnd = total > 0 ? (currentTotalSize * auxTotalWidth) / total : 0;
            // Linear blend by progress; a start of 0, a target of 200 and a progress of 0.75 give
            // 150 px.
            currentSpaceVisible = space + ((currentXEnd - space) * currentAnimationProcess);

            // The drawn end never exceeds the target, the animated width or the full width. The
            // result is converted to an absolute x.
            currentXEnd = Math.min(currentXEnd, Math.min(currentSpaceVisible, auxTotalWidth)) + left;


            mBarRect.set(left, top, currentXEnd, bottom);
            canvas.save();
            exclusionPath.reset();
            // The rounded clip is sized to the visible part, so the growing end keeps rounded
            // corners.
            exclusionPath.addRoundRect(mBarRect, cornerRadius, cornerRadius, Path.Direction.CCW);
            canvas.clipPath(exclusionPath);
            float startX = left;
            float endX;
            // Segments are laid out left to right in list order, each starting where the previous
            // one ended.
            for (int i = 0; i < mData.size(); i++) {
                UEItemData currentItem = mData.get(i);
                Pair<Float, Float> pairProcess = mDataDeletes.get(currentItem);
                Float process = 1f;
                if (pairProcess != null) {
                    process = pairProcess.second == null ? 1f : pairProcess.second;
                }

                barPaint.setColor(currentItem.getColor());
                currentTotalSize = currentItem.getValue() * process;
                endX = total > 0 ? (currentTotalSize * auxTotalWidth) / total : 0;
                endX += startX;

                // The segment that crosses the visible end is cut there, and the loop stops after
                // drawing it.
                if (endX > currentXEnd) {
                    endX = currentXEnd;
                }
                mBarRect.set(startX, top, endX, bottom);
                canvas.drawRect(mBarRect, barPaint);
                if (endX == currentXEnd) {
                    break;
                }
                startX = endX;
            }
            canvas.restore();
        }

        if (mShowLineIndicator) {
            float lineXMiddle = left + auxTotalWidth / 2f;
            // The line is centred horizontally and extends half the indicator size above and below
            // the bar.
            canvas.drawLine(lineXMiddle, top - mMiddleIndicatorSize / 2, lineXMiddle, bottom + mMiddleIndicatorSize / 2, lineIndicatorPaint);
        }
        if (mShowMiddleIndicator && mMiddleIndicatorBitmap != null) {
            // The bitmap is centred horizontally on the bar's middle and vertically on the bar's
            // top edge.
            canvas.drawBitmap(mMiddleIndicatorBitmap, left + auxTotalWidth / 2f - mMiddleIndicatorBitmap.getWidth() / 2, top - mMiddleIndicatorBitmap.getHeight() / 2, barMiddleIndicatorPaint);
        }
    }

    public float getTotal() {
        return total;
    }

    /**
     * Does not redraw; the new total applies at the next draw or animation frame.
     */
    public void setTotal(float total) {
        this.total = total;
    }

    public ArrayList<UEItemData> getData() {
        return mData;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later add and remove calls
     * change that list.
     */
    public void setData(ArrayList<UEItemData> mData, float total, boolean animated) {
        this.mData = mData;
        mDataDeletes.clear();
        this.total = total;
        removePendingDeletes();
        if (animated) {
            startPointAnimation(true);
        } else {
            invalidate();
        }
    }

    /**
     * Re-adding an item that is fading out cancels its removal instead of adding a duplicate.
     * Matching uses equals and hashCode, so any equal item counts.
     */
    public void addData(UEItemData newData, boolean animated) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        if (mDataDeletes != null && mDataDeletes.containsKey(newData)) {
            mDataDeletes.remove(newData);
        } else {
            mData.add(newData);
        }
        if (animated) {
            // Freezes each ongoing fade at its current fraction before the new animation restarts
            // the clock.
            updateSourcesDeletes();
            startPointAnimation(false);
        } else {
            // Without animation, fading items are removed at once so that no partial segments
            // remain.
            removePendingDeletes();
            invalidate();
        }
    }

    /**
     * Calls for items not in the list, or with a null list or item, do nothing.
     */
    public void removeData(UEItemData data, boolean animated) {
        if (mData == null || data == null) {
            return;
        }
        if (mData.contains(data)) {
            if (animated) {
                updateSourcesDeletes();
                // An item already fading keeps its current fraction; a new one starts fading from
                // its full width.
                if (!mDataDeletes.containsKey(data)) {
                    mDataDeletes.put(data, new Pair<>(1f, 1f));
                }
                startPointAnimation(false);
            } else {
                mData.remove(data);
                removePendingDeletes();
                invalidate();
            }
        }
    }

    public void removeAll(boolean animated) {
        if (mData == null) {
            return;
        }
        if (animated) {
            updateSourcesDeletes();
            // Every item is marked as fading, so the bar shrinks to empty over one animation.
            for (int i = 0, j = mData.size(); i < j; i++) {
                UEItemData data = mData.get(i);
                if (!mDataDeletes.containsKey(data)) {
                    mDataDeletes.put(data, new Pair<>(1f, 1f));
                }
            }
            startPointAnimation(false);
        } else {
            mData.clear();
            removePendingDeletes();
            invalidate();
        }
    }

    /**
     * A null drawable keeps the previous bitmap. This does not redraw, and it uses
     * mMiddleIndicatorSize as it is at call time.
     */
    public void setMiddleIndicator(Drawable drawable) {
        if (drawable != null) {
            // A drawable without an intrinsic size (a colour, a shape) is drawn at the indicator
            // size, since createBitmap rejects zero or negative sizes. The result is scaled to a
            // mMiddleIndicatorSize square.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : mMiddleIndicatorSize;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : mMiddleIndicatorSize;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            mMiddleIndicatorBitmap = Bitmap.createScaledBitmap(bitmap, mMiddleIndicatorSize, mMiddleIndicatorSize, false);
        }
    }

    public void setShowMiddleIndicator(boolean showMiddleIndicator) {
        this.mShowMiddleIndicator = showMiddleIndicator;
    }


    /**
     * Rebases each fade on its current remainder: (1, 0.4) becomes (0.4, 0.4), so at a progress of
     * 0.5 in the next animation 0.2 remains, with no jump.
     */
    private void updateSourcesDeletes() {
        for (UEItemData data : mDataDeletes.keySet()) {
            Pair<Float, Float> pair = mDataDeletes.get(data);
            if (pair != null) {
                Float process = pair.second;
                mDataDeletes.put(data, new Pair<>(process, process));
            }
        }
    }

    /**
     * Ends all fades at once by dropping their items from the data list and emptying the map.
     */
    private void removePendingDeletes() {
        for (UEItemData data : mDataDeletes.keySet()) {
            mData.remove(data);
        }
        mDataDeletes.clear();
    }

    /**
     * Truncates toward zero; for example, 1 dp at density 1.5 gives 1 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    private int spToPx(int sp) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity);
    }

    /**
     * Formats with two decimals in the default locale, for example 3.14159 as "3.14"; null, NaN or
     * a formatting failure gives an empty string.
     */
    public String doubleToString(Double adouble) {
        String result = "";

        if (adouble != null && !adouble.isNaN()) {
            try {
                result = String.format("%.2f", adouble);
            } catch (Exception ignored) {
            }
        }

        return result;
    }
}
