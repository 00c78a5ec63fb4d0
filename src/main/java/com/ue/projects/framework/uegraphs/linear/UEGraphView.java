/*
 * Draws a line chart of a point series inside an Android View, with optional axes, divider grid,
 * dashed min/max lines and labels, fill under the line, point markers, x-axis tick labels, and
 * loading and empty states. setPuntos stores the series and computes the shared y scale (mYMin,
 * mYMax, mXRange, mYRange), either right away or through mAnimationRunnable, which re-runs every
 * 20 ms while the points interpolate toward new targets. onDraw reads that scale through
 * getXPos/getYPos and their inverses to place everything inside a body rectangle it recomputes
 * from the view size on every pass. onTouchEvent turns a held press into a crosshair that shows
 * the nearest point's name and value, and it reports press and release to an optional listener.
 */
package com.ue.projects.framework.uegraphs.linear;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.ue.projects.framework.uegraphs.R;

import java.util.ArrayList;

public class UEGraphView extends View {

    //******************************************************************************************************
    // CONSTANTS
    //******************************************************************************************************

    // KEYS
    private static final String TICKS_KEY = "tickskey";
    /**
     * Vertical space, in dp, kept free above the highest value and below the lowest so the line
     * never touches the body's top or bottom edge; both margins are subtracted from pointsHeight
     * in onDraw.
     */
    private static final String PUNTOS_KEY = "puntoskey";

    // AXES AND DIVIDERS
    private static final int DEFAULT_AXES_DIVIDERS_LENGTH = 4;
    private static final int DEFAULT_NORMALIZATION_Y_TOP_MARGIN_DP = 36;
    private static final int DEFAULT_NORMALIZATION_Y_BOTTOM_MARGIN_DP = 24;
    private static final int DEFAULT_TOTAL_MARGIN_DP = 4;
    private static final int DEFAULT_POINT_RADIUS_DP = 2;

    // DEFAULT VALUES
    private static final int DEFAULT_LINE_COLOR = 0xff000000;
    private static final int DEFAULT_AXES_COLOR = 0xff000000;
    private static final int DEFAULT_DIVIDERS_COLOR = 0xffcccccc;
    private static final int DEFAULT_LINE_FILL_COLOR = 0x88000000;
    private static final int DEFAULT_MAX_COLOR = 0xff0000aa;
    private static final int DEFAULT_MIN_COLOR = 0xffaa0000;
    private static final int DEFAULT_POINTS_COLOR = 0xff000000;
    private static final int DEFAULT_BODY_BACKGROUND_COLOR = 0xffffffff;
    private static final int DEFAULT_AXES_LINE_WIDTH_DP = 1;
    private static final int DEFAULT_GRAPH_LINE_WIDTH_DP = 2;
    private static final int DEFAULT_DIVIDERS_LINE_WIDTH_DP = 1;
    private static final boolean DEFAULT_SHOW_X_AXIS_NAMES = false;
    /**
     * Height-to-width ratio used by onMeasure when the height is not fixed: a 900 px wide view
     * gets (int)(900 * 2/3) = 600 px of height.
     */
    private static final float DEFAULT_ASPECT_RATIO = 2.0f / 3.0f;
    private static final int DEFAULT_X_DIVIDERS_GAP = 5;
    private static final int DEFAULT_Y_DIVIDERS_GAP = 5;

    private static final boolean DEFAULT_SHOW_VERTICAL_DIVIDERS = false;
    private static final boolean DEFAULT_SHOW_HORIZONTAL_DIVIDERS = true;
    private static final boolean DEFAULT_SHOW_AXES_TICKS = true;
    private static final boolean DEFAULT_FILL_GRAPH = true;
    private static final boolean DEFAULT_SHOW_AXES = true;
    private static final boolean DEFAULT_SHOW_MAX_LINE = true;
    private static final boolean DEFAULT_SHOW_MIN_LINE = true;
    private static final boolean DEFAULT_SHOW_MAX_NUMBER = true;
    private static final boolean DEFAULT_SHOW_MIN_NUMBER = true;
    private static final boolean DEFAULT_SHOW_POINTS = false;
    private static final int DEFAULT_MIN_TEXT_SIZE = 9;
    private static final int DEFAULT_MAX_TEXT_SIZE = 9;


    private static final int DEFAULT_TOUCHABLE_TEXT_SIZE = 9;
    private static final int DEFAULT_LOADING_TEXT_SIZE = 12;

    private static final int DEFAULT_AXES_TOTAL_WIDTH_DP = 8;
    /**
     * Length of the point animation in milliseconds; mAnimationRunnable divides the elapsed time
     * by this to get the fraction it passes to the interpolator.
     */
    private static final int DEFAULT_ANIMATION_TIME = 2000;

    private static final int DEFAULT_TOUCHABLE_TEXT_PADDING = 6;

    private static final int DEFAULT_TOUCHABLE_LINES_COLOR = Color.BLACK;
    private static final int DEFAULT_TOUCHABLE_TEXT_COLOR = Color.BLACK;
    private static final int DEFAULT_TOUCHABLE_TEXT_BACKGROUND = 0x44000000;
    private static final int DEFAULT_TOUCHABLE_TEXT_STROKE = Color.BLACK;
    /**
     * Milliseconds a finger must stay down before the crosshair appears; used both as the delay
     * for touchModeRunnable and as the time test in ACTION_MOVE.
     */
    private static final int DEFAULT_TOUCHABLE_DOWN_TIME = 150;
    /**
     * Largest movement, in raw touch pixels (not converted from dp), that still counts as holding
     * still rather than swiping.
     */
    private static final int DEFAULT_TOUCHABLE_DIST_GAP = 20;

    private static final int DEFAULT_X_AXIS_NAME_TEXT_SIZE = 9;
    private static final int DEFAULT_X_AXIS_TICK_FACE = 8;
    private static final int DEFAULT_X_AXIS_NAMES_TEXT_COLOR = 0xffcccccc;
    private static final int DEFAULT_X_AXIS_NAMES_TICK_COLOR = 0xffffffff;

    //******************************************************************************************************
    // VARIABLES Y PROPIEDADES
    //******************************************************************************************************

    // BOOLEANOS
    private boolean mShowPoints, mShowXDividers, mShowYDividers, mShowAxesTicks, mFillGraph, mShowAxes, mShowMaxLine, mShowMinLine, mShowXAxisNames, mShowMinNumber, mShowMaxNumber, mShowTouchable;
    /**
     * True while the y scale is taken from each point's target instead of its current value, so
     * the axes stay put while points move; set by startPointAnimation.
     */
    private boolean mFixAnimationScale = false;
    private boolean mAnimationRunnning = false;
    /**
     * isInTouchMode gates the crosshair drawing together with mShowTouchable; isSwipingNow stops
     * the delayed runnable from entering touch mode once the finger has moved away.
     */
    private boolean isInTouchMode = false;
    private boolean isSwipingNow = false;
    private boolean isRefreshing = false;

    // COLORES ---------------------------------
    private int mLineColor, mPointsColor, mLineFillColor, mAxesColor, mBodyBackgroundColor, mDividersColor, mMaxColor, mMinColor;
    private int mLoadingTextSize;
    private int mXAxisNamesTextSize, mXAxisNamesTextColor, mXAxisNamesTickColor;
    private float mMaxTextSize, mMinTextSize;

    // TOUCHABLE
    private int mTouchableLineColor, mTouchableTextSize, mTouchableTextColor, mTouchableTextBackground, mTouchableTextStroke;
    /**
     * mXTouch/mYTouch follow the finger and are clamped to the body in onDraw;
     * mStartXTouch/mStartYTouch keep the ACTION_DOWN position for the swipe distance test.
     */
    private float mXTouch, mYTouch, mStartXTouch, mStartYTouch;

    // GRAFICOS --------------------------------
    private int xAxisLength, yAxisLength;
    private int mXAxisNamesTickFace;

    // DIVIDERS --------------------------------
    private float mXDividerGap, mYDividerGap;

    // LINE WIDHT ------------------------------
    private int mAxisMargin, mPointRadius, mNormalizationYTopMargin, mNormalizationYBottomMargin;
    private float mLineWidht, mAxesLineWidht;
    private int mAxesDividersLength;
    private int mTotalMargin;
    private float touchTextPadding;
    /**
     * Pixel width and height onto which the x index range and y value range are mapped;
     * pointsHeight excludes the top and bottom normalization margins.
     */
    private float pointsWidth, pointsHeight;

    // PUNTOS ----------------------------------
    private UEGraphPoint[] mPuntos;
    private UEGraphTick[] mXTicks;

    /**
     * Shared scale written by updatePuntos and mAnimationRunnable. mXRange is the point count
     * minus one, since x positions are array indices; mYRange is never zero because equal min and
     * max are widened by one on each side.
     */
    private float mXMin, mYMin, mXRange, mYRange, mYMax;
    private float mAspectRatio;

    // BITMAPS ---------------------------------- /
    private Bitmap pointBpm;

    // PAINT - PLUMONES ------------------------- /
    private Paint linePaint, lineBackgroundPaint, axesPaint, axesTicksPaint, dividersPaint;
    private Paint maxPaint, pointsPaint, minPaint, bodyBackgrondPaint;
    private Paint touchLinePaint, touchTextBackgroundPaint, touchTextStrokePaint;

    // TEXT PAINT
    private TextPaint loadingEmptyTextPaint;
    private TextPaint maxTextPaint, minTextPaint, touchTextPaint;
    private TextPaint xNamesTextPaint;

    // XNAME TICKS PAINT
    private Paint xNamesTicksPaint;

    /**
     * Reused on each draw to avoid allocating: the fill outline under the line and the triangular
     * marker drawn under each x-axis name.
     */
    private Path graphBackgroundLine = new Path();
    private Path xNamesTicksPath = new Path();

    private long lastTimeDrawing = 0;
    private long mTimeAnimationStart = 0;;

    // RECT
    private Rect touchXTextRect = new Rect(), touchYTextRect = new Rect(), loadingEmptyTextRect = new Rect();
    private Rect xNamesTextRect = new Rect();

    // BODY, BORDER
    private float bodyleft, bodyright, bodytop, bodybottom;

    // TOTAL MARGIN
    private int contentWidth, contentHeight, paddingLeft, paddingTop, paddingRight, paddingBottom;
    private Interpolator mInterpolator;

    private OnUEGraphViewTouchListener mTouchListener;
    private MotionEvent mDownEvent;

    /**
     * Runs DEFAULT_TOUCHABLE_DOWN_TIME after ACTION_DOWN; if the finger has not been flagged as
     * swiping, it switches on the crosshair and reports the saved down event, because no later
     * event may arrive while the finger stays still.
     */
    Runnable touchModeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSwipingNow) {
                setShowTouchable(true);
                isInTouchMode = true;

                if (mTouchListener != null)
                    mTouchListener.onTouchDown(mDownEvent);
            }
        }
    };

    //EMPTY STATE DRAWABLE
    private Drawable mEmptyStateDrawable;

    //LOADING DRAWABLE
    private Drawable mLoadingDrawable;
    private Animation mLoadingAnimation;
    private Transformation mLoadingTransformation;

    /**
     * Forces a redraw; onDraw reposts it every 15 ms while the loading drawable is shown so its
     * fading level keeps changing.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override public void run() {
            invalidate();
        }
    };

    /**
     * One animation frame: moves every point by the interpolated fraction of elapsed time and
     * recomputes the y scale, then either schedules itself again or, once stopped, asks for one
     * last delayed redraw.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // A hardware layer is kept only while the animation runs; the final pass, which runs
            // after mAnimationRunnning turns false, drops it.
            if(!mAnimationRunnning)
                setLayerType(View.LAYER_TYPE_NONE, null);
            else
                setLayerType(View.LAYER_TYPE_HARDWARE, null);

            if (mPuntos != null && mPuntos.length != 0) {
                if (lastTimeDrawing == 0)
                    lastTimeDrawing = System.currentTimeMillis();

                // mTimeAnimationStart is set by startPointAnimation, so a restarted animation
                // begins again at fraction 0.
                long elapsedTime = System.currentTimeMillis() - mTimeAnimationStart;
                float percentTime;

                // Example: 500 ms after the start the fraction is 500 / 2000 = 0.25, which the
                // AnticipateOvershootInterpolator reshapes before each point receives it. Outside
                // an animation the points are pushed to their end state with 1.
                if(mAnimationRunnning)
                    percentTime = elapsedTime/(float)DEFAULT_ANIMATION_TIME;
                else
                    percentTime = 1f;

                // When the scale is fixed, the bounds come from targets so the axis range does not
                // change during the move; otherwise they follow the moving values.
                mYMin = mFixAnimationScale ? mPuntos[0].getYTarget() : mPuntos[0].getYValue();
                mYMax = mFixAnimationScale ? mPuntos[0].getYTarget() : mPuntos[0].getYValue();
                mXMin = 0;

                for (UEGraphPoint p : mPuntos) {
                    p.update(mInterpolator.getInterpolation(percentTime));
                    float y = mFixAnimationScale ? p.getYTarget() : p.getYValue();

                    if (y > mYMax) {
                        mYMax = y;
                    }
                    if (y < mYMin) {
                        mYMin = y;
                    }
                }

                // A flat series, such as every value equal to 5, would give a range of zero and
                // divide by zero in getYPos; widening to 4..6 puts the line in the middle instead.
                if (mYMax == mYMin) {
                    mYMax = mYMax + 1;
                    mYMin = mYMin - 1;
                }

                mXRange = mPuntos.length - 1;
                mYRange = mYMax - mYMin;

                // The timeout check comes after postDelayed, so one more frame is always queued;
                // that frame sees mAnimationRunnning false, applies fraction 1 and stops
                // rescheduling.
                if(mAnimationRunnning)
                {
                    invalidate();

                    postDelayed(this, 20);

                    if(elapsedTime > DEFAULT_ANIMATION_TIME)
                    {
                        mAnimationRunnning = false;
                    }
                }
                else
                {
                    UEGraphView.this.postInvalidateDelayed(20);
                }
            }
        }
    };

    //******************************************************************************************************
    // CONSTRUCTORS
    //******************************************************************************************************

    public UEGraphView(Context context) {
        // Every constructor ends in init, which needs getResources, so the paints and sizes exist
        // before the first measure or draw.
        super(context);
        init(null, 0);
    }

    public UEGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public UEGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    //******************************************************************************************************
    // INIT
    //******************************************************************************************************

    private void init(AttributeSet attrs, int defStyle)
    {
        //Aspect ratio
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UEGraphView, defStyle, 0);
        // Reads each XML attribute with a fallback default, converts dp and sp defaults to pixels,
        // builds every Paint once, pre-renders the point marker into a bitmap and sets up the
        // looping alpha animation used while loading; the TypedArray is recycled only after the
        // last read.
        mAspectRatio = a.getFloat(R.styleable.UEGraphView_graph_aspect_ratio, DEFAULT_ASPECT_RATIO);

        // COLORS
        mLineColor = a.getColor(R.styleable.UEGraphView_graph_line_color, DEFAULT_LINE_COLOR);
        mLineFillColor = a.getColor(R.styleable.UEGraphView_graph_line_fill_color, DEFAULT_LINE_FILL_COLOR);
        mPointsColor = a.getColor(R.styleable.UEGraphView_graph_point_color, DEFAULT_POINTS_COLOR);
        mAxesColor = a.getColor(R.styleable.UEGraphView_graph_axes_color, DEFAULT_AXES_COLOR);
        mBodyBackgroundColor = a.getColor(R.styleable.UEGraphView_graph_body_background_color, DEFAULT_BODY_BACKGROUND_COLOR);
        mDividersColor = a.getColor(R.styleable.UEGraphView_graph_dividers_color, DEFAULT_DIVIDERS_COLOR);

        mShowPoints = a.getBoolean(R.styleable.UEGraphView_graph_show_points, DEFAULT_SHOW_POINTS);

        // getDimensionPixelSize returns whole pixels, so the stroke widths taken from XML are
        // rounded to integers before being stored as floats.
        mLineWidht = a.getDimensionPixelSize(R.styleable.UEGraphView_graph_line_width, dpToPx(DEFAULT_GRAPH_LINE_WIDTH_DP));
        mAxesLineWidht = a.getDimensionPixelSize(R.styleable.UEGraphView_graph_axes_width, dpToPx(DEFAULT_AXES_LINE_WIDTH_DP));

        mShowXDividers = a.getBoolean(R.styleable.UEGraphView_graph_show_vertical_dividers, DEFAULT_SHOW_VERTICAL_DIVIDERS);
        mShowYDividers = a.getBoolean(R.styleable.UEGraphView_graph_show_horizontal_dividers, DEFAULT_SHOW_HORIZONTAL_DIVIDERS);
        mShowAxesTicks = a.getBoolean(R.styleable.UEGraphView_graph_show_axes_ticks, DEFAULT_SHOW_AXES_TICKS);

        mFillGraph = a.getBoolean(R.styleable.UEGraphView_graph_fill_graph, DEFAULT_FILL_GRAPH);
        mShowAxes = a.getBoolean(R.styleable.UEGraphView_graph_show_axes, DEFAULT_SHOW_AXES);

        // Divider gaps are plain floats in data units, not dimensions: a y gap of 5 means one
        // horizontal line every 5 value units, an x gap of 5 means one vertical line every fifth
        // point index.
        mXDividerGap = a.getFloat(R.styleable.UEGraphView_graph_x_divider_gap, DEFAULT_X_DIVIDERS_GAP);
        mYDividerGap = a.getFloat(R.styleable.UEGraphView_graph_y_divider_gap, DEFAULT_Y_DIVIDERS_GAP);

        mShowMaxLine = a.getBoolean(R.styleable.UEGraphView_graph_show_max_line, DEFAULT_SHOW_MAX_LINE);
        mShowMinLine = a.getBoolean(R.styleable.UEGraphView_graph_show_min_line, DEFAULT_SHOW_MIN_LINE);
        mMaxColor = a.getColor(R.styleable.UEGraphView_graph_max_color, DEFAULT_MAX_COLOR);
        mMinColor = a.getColor(R.styleable.UEGraphView_graph_min_color, DEFAULT_MIN_COLOR);
        mShowMaxNumber = a.getBoolean(R.styleable.UEGraphView_graph_show_max_number, DEFAULT_SHOW_MAX_NUMBER);
        mShowMinNumber = a.getBoolean(R.styleable.UEGraphView_graph_show_min_number, DEFAULT_SHOW_MIN_NUMBER);
        mMaxTextSize = a.getDimensionPixelSize(R.styleable.UEGraphView_graph_max_text_size, spToPx(DEFAULT_MAX_TEXT_SIZE));
        mMinTextSize = a.getDimensionPixelSize(R.styleable.UEGraphView_graph_min_text_size, spToPx(DEFAULT_MIN_TEXT_SIZE));
        mTouchableTextSize = a.getDimensionPixelSize(R.styleable.UEGraphView_graph_touch_information_text_size, spToPx(DEFAULT_TOUCHABLE_TEXT_SIZE));

        mLoadingDrawable = a.getDrawable(R.styleable.UEGraphView_graph_loading_drawable);
        mEmptyStateDrawable = a.getDrawable(R.styleable.UEGraphView_graph_empty_state_drawable);

        mLoadingTextSize = spToPx(DEFAULT_LOADING_TEXT_SIZE);
        mXAxisNamesTextSize = spToPx(DEFAULT_X_AXIS_NAME_TEXT_SIZE);

        // TOUCHABLE
        mShowTouchable = false;
        mTouchableLineColor = a.getColor(R.styleable.UEGraphView_graph_touch_line_color, DEFAULT_TOUCHABLE_LINES_COLOR);
        mTouchableTextColor = a.getColor(R.styleable.UEGraphView_graph_touch_information_text_color, DEFAULT_TOUCHABLE_TEXT_COLOR);
        mTouchableTextBackground = a.getColor(R.styleable.UEGraphView_graph_touch_information_text_background, DEFAULT_TOUCHABLE_TEXT_BACKGROUND);
        mTouchableTextStroke = a.getColor(R.styleable.UEGraphView_graph_touch_information_text_stroke, DEFAULT_TOUCHABLE_TEXT_STROKE);

        mXAxisNamesTextColor = a.getColor(R.styleable.UEGraphView_graph_x_axis_names_text_color, DEFAULT_X_AXIS_NAMES_TEXT_COLOR);
        mXAxisNamesTickColor = a.getColor(R.styleable.UEGraphView_graph_x_axis_names_ticks_color, DEFAULT_X_AXIS_NAMES_TICK_COLOR);
        mShowXAxisNames = a.getBoolean(R.styleable.UEGraphView_graph_show_x_axis_names, DEFAULT_SHOW_X_AXIS_NAMES);

        touchTextPadding = dpToPx(DEFAULT_TOUCHABLE_TEXT_PADDING);
        mXAxisNamesTickFace = dpToPx(DEFAULT_X_AXIS_TICK_FACE);

        // BORDE PADDING
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        pointsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointsPaint.setColor(mPointsColor);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(mLineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(mLineWidht);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        lineBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineBackgroundPaint.setColor(mLineFillColor);
        lineBackgroundPaint.setStyle(Paint.Style.FILL);

        bodyBackgrondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyBackgrondPaint.setColor(mBodyBackgroundColor);
        bodyBackgrondPaint.setStyle(Paint.Style.FILL);

        axesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axesPaint.setColor(mAxesColor);
        axesPaint.setStrokeWidth(mAxesLineWidht);
        axesPaint.setStrokeCap(Paint.Cap.ROUND);

        axesTicksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axesTicksPaint.setColor(mAxesColor);
        axesTicksPaint.setStrokeWidth(1);

        dividersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividersPaint.setColor(mDividersColor);
        dividersPaint.setStrokeWidth(dpToPx(DEFAULT_DIVIDERS_LINE_WIDTH_DP));

        maxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maxPaint.setColor(mMaxColor);
        maxPaint.setStyle(Paint.Style.STROKE);
        maxPaint.setStrokeWidth(1);
        // Dash pattern of 5 px drawn, 10 px gap, with a phase of 5, used for both the max and min
        // reference lines.
        maxPaint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 5));

        minPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minPaint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 5));
        minPaint.setColor(mMinColor);
        minPaint.setStyle(Paint.Style.STROKE);
        minPaint.setStrokeWidth(1);

        maxTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        maxTextPaint.setColor(mMaxColor);
        maxTextPaint.setTextSize(mMaxTextSize);

        minTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        minTextPaint.setColor(mMinColor);
        minTextPaint.setTextSize(mMinTextSize);

        // TOUCHABLE PAINT
        touchLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchLinePaint.setColor(mTouchableLineColor);
        touchLinePaint.setStyle(Paint.Style.STROKE);
        touchLinePaint.setStrokeWidth(2);

        touchTextBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchTextBackgroundPaint.setColor(mTouchableTextBackground);
        touchTextBackgroundPaint.setStyle(Paint.Style.FILL);

        touchTextStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchTextStrokePaint.setColor(mTouchableTextStroke);
        touchTextStrokePaint.setStyle(Paint.Style.STROKE);
        touchTextStrokePaint.setStrokeWidth(2);

        touchTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        touchTextPaint.setColor(mTouchableTextColor);
        touchTextPaint.setTextSize(mTouchableTextSize);

        loadingEmptyTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        loadingEmptyTextPaint.setColor(mTouchableTextColor);
        loadingEmptyTextPaint.setTextSize(mLoadingTextSize);

        xNamesTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        xNamesTextPaint.setColor(mXAxisNamesTextColor);
        xNamesTextPaint.setTextSize(mXAxisNamesTextSize);

        xNamesTicksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xNamesTicksPaint.setColor(mXAxisNamesTickColor);
        xNamesTicksPaint.setStyle(Paint.Style.FILL);

        mAxesDividersLength = dpToPx(DEFAULT_AXES_DIVIDERS_LENGTH);
        mNormalizationYTopMargin = dpToPx(DEFAULT_NORMALIZATION_Y_TOP_MARGIN_DP);
        mNormalizationYBottomMargin = dpToPx(DEFAULT_NORMALIZATION_Y_BOTTOM_MARGIN_DP);
        mPointRadius = dpToPx(DEFAULT_POINT_RADIUS_DP);

        // Space kept left of and below the body for the axis ticks; it is decided only here, so
        // setShowAxes afterwards toggles drawing the axes but not this reserved margin.
        if(!mShowAxes)
            mAxisMargin = 0;
        else
            mAxisMargin = dpToPx(DEFAULT_AXES_TOTAL_WIDTH_DP);

        mTotalMargin = dpToPx(DEFAULT_TOTAL_MARGIN_DP);

        mInterpolator = new AnticipateOvershootInterpolator();
        // The point marker is drawn once into a bitmap of side 2 × mPointRadius and blitted at
        // each point; setPointsColor redraws into this same bitmap.
        pointBpm = Bitmap.createBitmap(2 * mPointRadius, 2 * mPointRadius, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(pointBpm);
        c.drawCircle(mPointRadius, mPointRadius, mPointRadius, pointsPaint);

        // Routed through the setters so the drawables get bounds from their intrinsic size;
        // without bounds draw would render nothing.
        if(mLoadingDrawable != null)
            setLoadingDrawable(mLoadingDrawable);

        if(mEmptyStateDrawable != null)
            setEmptyStateDrawable(mEmptyStateDrawable);

        // Alpha running 0 to 1 and back every second, forever; onDraw samples it as a number and
        // turns it into the loading drawable's level rather than applying it to the view.
        mLoadingAnimation = new AlphaAnimation(0, 1);
        mLoadingAnimation.setDuration(1000);
        mLoadingAnimation.setRepeatCount(Animation.INFINITE);
        mLoadingAnimation.setRepeatMode(Animation.REVERSE);
        mLoadingAnimation.setInterpolator(new LinearInterpolator());
        mLoadingTransformation = new Transformation();

        a.recycle();
    }

    /**
     * Same scale computation as the animation frame but without moving any point; used when points
     * are set without animation or before an entry animation starts.
     */
    private void updatePuntos() {

        if (mPuntos != null && mPuntos.length != 0) {
            mYMin = mFixAnimationScale ? mPuntos[0].getYTarget() : mPuntos[0].getYValue();
            mYMax = mFixAnimationScale ? mPuntos[0].getYTarget() : mPuntos[0].getYValue();
            mXMin = 0;


            for (UEGraphPoint p : mPuntos) {
                float y = mFixAnimationScale ? p.getYTarget() : p.getYValue();

                if (y > mYMax) {
                    mYMax = y;
                }
                if (y < mYMin) {
                    mYMin = y;
                }
            }

            if (mYMax == mYMin) {
                mYMax = mYMax + 1;
                mYMin = mYMin - 1;
            }

            mXRange = mPuntos.length - 1;
            mYRange = mYMax - mYMin;
        }
    }

    /**
     * Maps a point index to a screen x: example with mXRange 4 and pWidth 400, index 2 lands 200
     * px right of the body's left edge. With a single point the range is 0 and everything sits at
     * that edge instead of dividing by zero.
     */
    private float getXPos(float pValue, float pWidth) {
        return paddingLeft + mAxisMargin + mTotalMargin + (mXRange == 0 ? 0 : (pValue - mXMin)*pWidth/mXRange);
    }

    /**
     * Maps a value to a screen y, flipping because screen y grows downward. mYMin lands
     * mNormalizationYBottomMargin above the bottom of the y axis and mYMax lands
     * mNormalizationYTopMargin below the body top, since pHeight excludes both margins.
     */
    private float getYPos(float pValue, float pHeight) {
        return paddingTop + mTotalMargin + yAxisLength - (pValue - mYMin)*pHeight/mYRange - mNormalizationYBottomMargin;
    }

    /**
     * Inverse of getYPos for the same pHeight: feeding it a screen y returns the data value that
     * would be drawn there; onDraw uses it to find the value range spanned by the body edges.
     */
    private float getYValue(float y, float pHeight) {
        return ((paddingTop + mTotalMargin - y - mNormalizationYBottomMargin + yAxisLength))*mYRange/pHeight + mYMin;
    }

    /**
     * Inverse of getXPos; the result is a fractional index that the touch code rounds to the
     * nearest point.
     */
    private float getXValue(float x, float pWidth) {
        return (x-paddingLeft - mTotalMargin - mAxisMargin)*mXRange/pWidth + mXMin;
    }

    /**
     * Cancels any frame still queued so two animation loops never run at once, then restarts the
     * clock and posts the first frame.
     */
    private void startPointAnimation(boolean fixAnimation) {
        removeCallbacks(mAnimationRunnable);

        mTimeAnimationStart = System.currentTimeMillis();
        mFixAnimationScale = fixAnimation;
        mAnimationRunnning = true;
        post(mAnimationRunnable);
    }

    /**
     * Width always takes the size offered; height is the exact size when the parent fixes it and
     * otherwise width × mAspectRatio, even when that exceeds the AT_MOST limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else {
            //Takes the available width as well
            width = widthSize;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Follows the aspect ratio
            height = (int) (width*mAspectRatio);
        } else { //Be whatever you want
            height = (int) (width*mAspectRatio);
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    //******************************************************************************************************
    // ON DRAW PROCEDURE
    //******************************************************************************************************

    @Override
    protected void onDraw(Canvas canvas) {
        // Each pass first derives the body rectangle, then draws in a fixed order: loading or
        // empty state with early return, background, y grid, min/max lines and labels, fill, line,
        // axes, points, crosshair and x-axis names, so later items paint over earlier ones.
        super.onDraw(canvas);

        // Fixed 16 dp band reserved under the body for the x-axis names.
        float defaultTextHeight = dpToPx(16);

        // BODY
        contentWidth = getWidth() - paddingLeft - paddingRight - (2*mTotalMargin);
        // Example at density 2 (margin 8 px, axis margin 16 px, text band 32 px) for a 700 px tall
        // view without padding: contentHeight 700 − 32 − 16 = 652, yAxisLength 636, pointsHeight
        // 636 − (72 + 48) = 516.
        contentHeight = getHeight() - paddingTop - paddingBottom - (int)defaultTextHeight - (2*mTotalMargin);
        yAxisLength = contentHeight - mAxisMargin;
        xAxisLength = contentWidth - mAxisMargin;
        pointsWidth = contentWidth - mAxisMargin;
        pointsHeight = contentHeight - mAxisMargin - (mNormalizationYTopMargin + mNormalizationYBottomMargin);

        bodyleft = paddingLeft + mAxisMargin + mTotalMargin;
        bodyright = bodyleft + xAxisLength + mAxisMargin;
        bodytop = paddingTop + mTotalMargin;
        bodybottom = bodytop + yAxisLength;

        // Loading takes priority over data: the point animation and pending refresh are cancelled,
        // and setRefreshing(false) restarts the animation if it was still running.
        if(isRefreshing)
        {
            removeCallbacks(mAnimationRunnable);
            removeCallbacks(mRefreshRunnable);

            String emptyText = "Cargando ...";

            loadingEmptyTextPaint.getTextBounds(emptyText, 0, 12, loadingEmptyTextRect);
            float xPos = (bodyright-bodyleft)/2;
            float yPos = bodybottom - loadingEmptyTextPaint.getFontMetrics().descent;
            canvas.drawText(emptyText, xPos - loadingEmptyTextRect.width()/2, yPos, loadingEmptyTextPaint);

            if(mLoadingDrawable != null)
            {
                canvas.save();

                // The loading animation is sampled against drawing time rather than attached to
                // the view; its alpha from 0 to 1 becomes a drawable level from 0 to 10000, and
                // getCurrent picks the matching child for level-aware drawables.
                mLoadingAnimation.getTransformation(getDrawingTime(), mLoadingTransformation);
                float alpha = mLoadingTransformation.getAlpha();

                mLoadingDrawable.setLevel((int) (alpha * 10000));
                int width = mLoadingDrawable.getIntrinsicWidth();
                int height = mLoadingDrawable.getIntrinsicHeight();
                canvas.translate(canvas.getWidth() / 2 - width / 2,
                        canvas.getHeight() / 2 - height / 2);
                mLoadingDrawable.getCurrent().draw(canvas);
                canvas.restore();

                // Only reposted while a loading drawable exists, so with text alone the loading
                // screen is drawn once.
                postDelayed(mRefreshRunnable, 15);
            }

            return;
        }

        // With no points there is no scale to draw against, so only the message and optional
        // drawable are shown.
        if(mPuntos == null || mPuntos.length == 0)
        {
            removeCallbacks(mAnimationRunnable);

            String emptyText = "Sin datos disponibles";

            loadingEmptyTextPaint.getTextBounds(emptyText, 0, emptyText.length(), loadingEmptyTextRect);
            float xPos = (bodyright-bodyleft)/2;
            float yPos = bodybottom - loadingEmptyTextPaint.getFontMetrics().descent;
            canvas.drawText(emptyText, xPos - loadingEmptyTextRect.width()/2, yPos, loadingEmptyTextPaint);

            if(mEmptyStateDrawable != null)
            {
                canvas.save();
                int width = mEmptyStateDrawable.getIntrinsicWidth();
                int height = mEmptyStateDrawable.getIntrinsicHeight();
                canvas.translate(canvas.getWidth() / 2 - width / 2,
                        canvas.getHeight() / 2 - height / 2);
                mEmptyStateDrawable.draw(canvas);
                canvas.restore();
            }

            return;
        }

        // DIBUJO FONDO
        canvas.drawRect(bodyleft, bodytop, bodyright, bodybottom, bodyBackgrondPaint);

        // DIBUJO LINEAS DE Y
        if((mShowAxesTicks || mShowYDividers) && mYDividerGap > 0)
        {
            // Values at the body's top and bottom edges; the loop walks from the bottom value
            // upward in steps of mYDividerGap, so lines start at the bottom edge's value, not at a
            // multiple of the gap.
            float startingGap = getYValue(bodytop, pointsHeight);
            float endingGap = getYValue(bodybottom, pointsHeight);

            for(float i = endingGap; i <= startingGap; i+= mYDividerGap)
            {
                float y = getYPos(i, pointsHeight);

                // Only lines strictly between paddingTop and paddingTop + yAxisLength are drawn,
                // which trims ones that fall on or beyond the body edges.
                if(y < (yAxisLength + paddingTop) && y > (paddingTop))
                {
                    if(mShowAxes && mShowAxesTicks)
                        canvas.drawLine(bodyleft - mAxesDividersLength, y, bodyleft, y, axesTicksPaint);
                    if(mShowYDividers)
                        canvas.drawLine(bodyleft, y, bodyleft + xAxisLength, y, dividersPaint);
                }
            }
        }

        // The max and min lines sit at mYMax and mYMin, which follow the points' current values
        // or, under a fixed-scale animation, their targets.
        if(mShowMaxLine)
            canvas.drawLine(bodyleft, getYPos(mYMax, pointsHeight), bodyright, getYPos(mYMax, pointsHeight), maxPaint);
        if(mShowMaxNumber)
        {
            Rect bounds = new Rect();
            String strText = doubleToString((double)mYMax);
            maxTextPaint.getTextBounds(strText, 0, strText.length(), bounds);
            // The max label sits above its line (baseline half the text height higher) and the min
            // label below its line (baseline one text height lower), so neither covers its line.
            canvas.drawText(strText, bodyleft, getYPos(mYMax, pointsHeight) - bounds.height()/2, maxTextPaint);
        }
        if(mShowMinNumber)
        {
            Rect bounds = new Rect();
            String strText = doubleToString((double)mYMin);
            minTextPaint.getTextBounds(strText, 0, strText.length(), bounds);
            canvas.drawText(strText, bodyleft, getYPos(mYMin, pointsHeight) + bounds.height(), minTextPaint);
        }

        if(mShowMinLine)
            canvas.drawLine(bodyleft, getYPos(mYMin, pointsHeight), bodyright, getYPos(mYMin, pointsHeight), minPaint);

        graphBackgroundLine.reset();
        // Four floats per segment (start x, start y, end x, end y) for the n − 1 segments between
        // n points, drawn together with one drawLines call.
        float[] linesBuffer = new float[(mPuntos.length-1) * 4];
        float x;
        float lx = 0;
        float y;
        float ly = 0;
        int i = 0;

        for (UEGraphPoint p : mPuntos) {

            x = getXPos(i, pointsWidth);
            y = getYPos(p.getYValue(), pointsHeight);

            if(i != 0) {
                lx = getXPos(i - 1, pointsWidth);
                ly = getYPos(mPuntos[i - 1].getYValue(), pointsHeight);
            }

            // Vertical grid lines and x ticks go at every index that is a whole multiple of
            // mXDividerGap, skipping index 0 where the y axis already is: with a gap of 5 they
            // appear at indices 5, 10, 15 and so on.
            if((mShowAxesTicks || mShowXDividers) && i != 0 && ((float)i % mXDividerGap) == 0.0f)
            {
                float baseLinePos = bodybottom;

                if(mShowAxes && mShowAxesTicks)
                {
                    canvas.drawLine(x, baseLinePos, x, baseLinePos + mAxesDividersLength, axesTicksPaint);
                }
                if(mShowXDividers)
                    canvas.drawLine(x, baseLinePos, x, baseLinePos - yAxisLength, dividersPaint);
            }

            // Points outside the strip between paddingTop and paddingTop + yAxisLength add neither
            // a fill vertex nor a line segment; the skipped buffer slots keep the values the array
            // was created with.
            if (y < (yAxisLength + paddingTop) && y > paddingTop)
            {
                if(mFillGraph)
                {
                    // The first vertex is added twice as moveTo and lineTo so the path counts as
                    // non-empty from then on and later points only extend it.
                    if (graphBackgroundLine.isEmpty()) {
                        graphBackgroundLine.moveTo(x, y);
                        graphBackgroundLine.lineTo(x, y);
                    } else {
                        graphBackgroundLine.lineTo(x, y);
                    }
                }

                if (i > 0) {
                    linesBuffer[4 * i - 4] = lx;
                    linesBuffer[4 * i - 3] = ly;
                    linesBuffer[4 * i - 2] = x;
                    linesBuffer[4 * i - 1] = y;
                }
            }

            i++;
        }

        // The outline is closed down to the bottom-right and bottom-left corners of the body so
        // the filled area reaches the x axis.
        if(mFillGraph && graphBackgroundLine.isEmpty() == false)
        {
            graphBackgroundLine.lineTo(bodyright, bodybottom);
            graphBackgroundLine.lineTo(bodyleft, bodybottom);

            canvas.drawPath(graphBackgroundLine, lineBackgroundPaint);
        }
        // Drawn after the fill so the line stays on top of the translucent area.
        canvas.drawLines(linesBuffer, linePaint);

        if(mShowAxes) {
            canvas.drawLine(bodyleft, bodytop, bodyleft, bodybottom, axesPaint);
            canvas.drawLine(bodyleft, bodybottom, bodyright, bodybottom, axesPaint);
        }

        i = 0;
        if(mShowPoints) {
            for (UEGraphPoint p : mPuntos) {
                x = getXPos(i, pointsWidth);
                y = getYPos(p.getYValue(), pointsHeight);

                if (y < (yAxisLength + paddingTop) && y > paddingTop) {
                    // The bitmap's top-left corner is offset by the radius so the circle is
                    // centred on the point.
                    canvas.drawBitmap(pointBpm, x - mPointRadius, y - mPointRadius, pointsPaint);
                }
                i++;
            }
        }

        // DIBUJO LINEA TOUCHABLE Y TEXTOS
        if(mShowTouchable && isInTouchMode)
        {
            // The crosshair only tracks while the finger is vertically inside the body;
            // horizontally it is clamped to the edges so dragging past a side sticks to the first
            // or last point.
            if(mYTouch > bodytop && mYTouch < bodybottom)
            {
                if(mXTouch > bodyright)
                    mXTouch = bodyright;
                else if(mXTouch < bodyleft)
                    mXTouch = bodyleft;

                // Example: with mXRange 4 and pointsWidth 400, a finger 130 px right of the x
                // origin gives 130 × 4 / 400 = 1.3, rounded to point 1.
                int index = Math.round(getXValue(mXTouch, pointsWidth));

                if(index >= 0 && index < mPuntos.length)
                {
                    UEGraphPoint p = mPuntos[index];

                    y = getYPos(p.getYValue(), pointsHeight);

                    canvas.drawLine(bodyleft, y, bodyright, y, touchLinePaint);
                    canvas.drawLine(getXPos(index, pointsWidth), bodytop, getXPos(index, pointsWidth), bodybottom, touchLinePaint);

                    String info1 = p.getXName();
                    String info2 = "-";

                    try{
                        // Grouped format with two decimals in the default locale: 1234.5 becomes
                        // 1,234.50 in an English locale. If formatting throws, the value shows as
                        // "-".
                        info2 = String.format("%,.2f", p.getYValue());
                    }catch (Exception e){}

                    // MEDIDOR DE TEXT
                    touchTextPaint.getTextBounds(info1, 0, info1.length(), touchXTextRect);
                    touchTextPaint.getTextBounds(info2, 0, info2.length(), touchYTextRect);

                    float txtWidth = Math.max(touchXTextRect.width(), touchYTextRect.width());
                    float txtHeight = touchXTextRect.height() + touchYTextRect.height();

                    // The label box is 2 px below the top padding and wide enough for the wider of
                    // the two lines plus padding on both sides; its height is both text heights
                    // plus padding above and below plus the descent.
                    float textTopDarwing = paddingTop + 2;
                    float textBottomDarwing = textTopDarwing + txtHeight + 2*touchTextPadding + touchTextPaint.getFontMetrics().descent;
                    // The box and both lines are centred on half the body width measured from 0,
                    // not from bodyleft.
                    float textLeftDrawing = (bodyright-bodyleft)/2 - (txtWidth/2.0f) - touchTextPadding;
                    float textRightDrawing = (bodyright-bodyleft)/2 + (txtWidth/2.0f) + touchTextPadding;

                    // Drawn twice with the same rectangle: once filled for the background and once
                    // stroked for the border.
                    canvas.drawRoundRect(new RectF(textLeftDrawing,textTopDarwing,textRightDrawing,textBottomDarwing), 10, 10, touchTextBackgroundPaint);
                    canvas.drawRoundRect(new RectF(textLeftDrawing,textTopDarwing,textRightDrawing,textBottomDarwing), 10,  10,  touchTextStrokePaint);

                    // The name is drawn in normal weight and the value under it in bold; the
                    // typeface is set before each line because the paint is shared.
                    touchTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                    canvas.drawText(info1, (bodyright - bodyleft)/2 - touchXTextRect.width()/2, textTopDarwing + touchXTextRect.height() + touchTextPadding, touchTextPaint);

                    touchTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    canvas.drawText(info2, (bodyright - bodyleft)/2 - touchYTextRect.width()/2, textTopDarwing + touchXTextRect.height() + touchYTextRect.height() + touchTextPaint.getFontMetrics().descent + touchTextPadding, touchTextPaint);
                }
            }
        }

        if(mShowXAxisNames)
        {
            // Each x-axis name gets a small triangle whose base sits at bodybottom + face/2 and
            // whose apex is face/2 above the axis; the divisions by 2 are integer, so an odd pixel
            // size loses half a pixel.
            float yTickTip = bodybottom + mXAxisNamesTickFace/2;
            float yTickCore = bodybottom - mXAxisNamesTickFace/2;

            xNamesTicksPath.reset();
            // The marker path is built once at bodyleft and the canvas is translated per tick, so
            // the same path serves every tick.
            xNamesTicksPath.moveTo((float)bodyleft, bodybottom - mXAxisNamesTickFace/2);
            xNamesTicksPath.lineTo((float)bodyleft + mXAxisNamesTickFace/2, yTickTip);
            xNamesTicksPath.lineTo((float)bodyleft - mXAxisNamesTickFace/2, yTickTip);
            xNamesTicksPath.lineTo((float)bodyleft, yTickCore);

            if(mXTicks != null)
            {
                for(UEGraphTick aTick : mXTicks)
                {
                    x = getXPos(aTick.getmPosition(), pointsWidth);
                    canvas.save();

                    canvas.translate(x - bodyleft, 0);
                    canvas.drawPath(xNamesTicksPath, xNamesTicksPaint);

                    float xLeft;
                    float xRight;
                    float xPos;

                    // Label placement in translated coordinates: centred under the tick by
                    // default, starting at the tick when centring would cross the body's left
                    // edge, and ending at the tick when it would cross the right edge.
                    xNamesTextPaint.getTextBounds(aTick.getmTitle(), 0, aTick.getmTitle().length(), xNamesTextRect);
                    xLeft = (float)((float)bodyleft - (float)xNamesTextRect.width()/2.0);
                    xRight = (float)((float)bodyleft + (float)xNamesTextRect.width()/2.0f);

                    if(xLeft < (bodyleft - (float)(x - bodyleft)))
                        xPos = bodyleft;
                    else if(xRight > (bodyright - (float)(x - bodyleft)))
                        xPos = (float)bodyleft - (float)xNamesTextRect.width();
                    else
                        xPos = xLeft;

                    Paint.FontMetrics metrics = xNamesTextPaint.getFontMetrics();
                    // ascent is negative, so the baseline falls below the triangle tip by ascent
                    // plus descent, putting the whole text under the marker.
                    float yPos = yTickTip - metrics.ascent + metrics.descent;
                    canvas.drawText(aTick.getmTitle(), xPos, yPos, xNamesTextPaint);

                    canvas.restore();
                }
            }
        }
    }

    public UEGraphPoint[] getPuntos() {
        return mPuntos;
    }

    /**
     * Three paths: null clears the chart; an animated update with the same number of points keeps
     * the current objects and moves them toward the new values on a scale that follows them;
     * anything else copies the input into new point objects, so later edits to the caller's
     * objects do not reach the view.
     */
    public void setPuntos(ArrayList<UEGraphPoint> pPuntos, boolean animation) {

        if (pPuntos == null) {
            mPuntos = null;
            invalidate();
            return;
        }

        if (animation && mPuntos != null && mPuntos.length == pPuntos.size()) {

            int index = 0;
            for (UEGraphPoint p : pPuntos) {
                // Only the y values are taken from the new list here; existing x values and names
                // are kept.
                mPuntos[index].setTarget(p.getYValue());
                index++;
            }

            startPointAnimation(false);
        } else {
            int index = 0;
            mPuntos = new UEGraphPoint[pPuntos.size()];

            for (UEGraphPoint p : pPuntos) {
                UEGraphPoint auxPoint = new UEGraphPoint(p.getXValue(), p.getYValue(), p.getXName());
                mPuntos[index] = auxPoint;
                index++;
            }

            if (animation) {
                // The scale is computed from the new data first so the start position is known,
                // then every point is placed at that minimum so the entry animation rises from the
                // bottom of the range on a fixed scale.
                updatePuntos();

                for (UEGraphPoint p : mPuntos) {
                    p.setYValue(mYMin);
                    p.setYSource(mYMin);
                }

                startPointAnimation(true);
            } else {
                updatePuntos();
                invalidate();
            }
        }
    }

    /**
     * Ticks are replaced before the points so the redraw scheduled by setPuntos already shows
     * them; a null list removes every tick label.
     */
    public void setPuntos(ArrayList<UEGraphPoint> pPuntos, boolean animation, ArrayList<UEGraphTick> pTicks) {
        if(pTicks != null) {
            mXTicks = new UEGraphTick[pTicks.size()];
            mXTicks = pTicks.toArray(mXTicks);
        }else
            mXTicks = null;

        setPuntos(pPuntos, animation);
    }

    //******************************************************************************************************
    // CASTEO DE UNIDADES
    //******************************************************************************************************

    private int dpToPx(int dp)
    {
        // Truncates instead of rounding: 2 dp at density 1.5 gives 3 px, and 1 dp at density 0.75
        // gives 0 px.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    private int spToPx(int sp)
    {
        // Same truncation as dpToPx but with scaledDensity, so sizes also follow the user's font
        // scale setting.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (sp * (displayMetrics.scaledDensity));
        return px;
    }

    //******************************************************************************************************
    // METODOS DE TRANSFORMACION
    //******************************************************************************************************

    public String doubleToString(Double number) {
        // Two decimals in the default locale, so 3.14159 becomes 3.14, or 3,14 where the comma is
        // the decimal separator; null, NaN or a formatting error give an empty label.
        if (number == null || number.isNaN()) {
            return "";
        }
        try {
            return String.format("%.2f", number);
        }
        catch (Exception e) {
            return "";
        }
    }

    //*****************************************************************************************
    // TOUCH
    //*****************************************************************************************

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Press-and-hold drives the crosshair: ACTION_DOWN arms touchModeRunnable, ACTION_MOVE
        // either confirms the hold or marks a swipe, and release or cancel clears the state and
        // notifies the listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                removeCallbacks(touchModeRunnable);

                mStartXTouch = event.getX();
                mStartYTouch = event.getY();

                mXTouch = event.getX();
                mYTouch = event.getY();

                // If the crosshair is already enabled, for example through setShowTouchable, the
                // press takes effect at once with no delay.
                if(mShowTouchable) {
                    isInTouchMode = true;
                    invalidate();

                    if(mTouchListener != null)
                        mTouchListener.onTouchDown(event);

                    return true;
                }

                // A copy is kept because the system reuses the original event object once this
                // call returns, and the runnable reports it later.
                mDownEvent = MotionEvent.obtain(event);
                postDelayed(touchModeRunnable, DEFAULT_TOUCHABLE_DOWN_TIME);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
            {
                mXTouch = event.getX();
                mYTouch = event.getY();

                float distX = Math.abs(mStartXTouch - mXTouch);
                float distY = Math.abs(mStartYTouch - mYTouch);

                float touchMaxDistance = Math.max(distX, distY);
                float touchTime = event.getEventTime() - event.getDownTime();

                // Both tests must pass: within 20 px of the start and at least 150 ms since the
                // press. Any other move, including a still finger before 150 ms, is treated as a
                // swipe and cancels the pending hold.
                if(touchMaxDistance < DEFAULT_TOUCHABLE_DIST_GAP && touchTime >= DEFAULT_TOUCHABLE_DOWN_TIME)
                {
                    mShowTouchable = true;
                    isInTouchMode = true;

                    if(mTouchListener != null)
                        mTouchListener.onTouchDown(event);
                }
                else {
                    isSwipingNow = true;
                    removeCallbacks(touchModeRunnable);
                }

                if(isInTouchMode) {
                    invalidate();
                    return true;
                }
                else {
                    // While not holding, moves go to the default View handling.
                    return super.onTouchEvent(event);
                }
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            {
                removeCallbacks(touchModeRunnable);
                isSwipingNow = false;

                // Releasing a crosshair hides it again and reports the release; a plain tap or
                // swipe returns false without calling the listener.
                if(mShowTouchable) {
                    isInTouchMode = false;
                    invalidate();

                    if(mTouchListener != null)
                        mTouchListener.onTouchUp(event);

                    mShowTouchable = false;
                    return true;
                }
                return false;
            }
        }

        return super.onTouchEvent(event);
    }

    public void setOnUEGraphViewTouchListener(OnUEGraphViewTouchListener pListener)
    {
        mTouchListener = pListener;
    }

    public interface OnUEGraphViewTouchListener
    {
        public void onTouchDown(MotionEvent event);
        public void onTouchUp(MotionEvent event);
    }

    //*****************************************************************************************
    // GETTERS SETTERS
    //*****************************************************************************************

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Height is derived from the ratio in onMeasure, so a new layout is needed besides the redraw.
     */
    public void setAspectRatio(float pAspectRatio) {
        this.mAspectRatio = pAspectRatio;
        requestLayout();
        invalidate();
    }

    public boolean isShowXDividers() {
        return mShowXDividers;
    }

    public void setShowXDividers(boolean showXDividers) {
        this.mShowXDividers = showXDividers;
        invalidate();
    }

    public boolean isShowYDividers() {
        return mShowYDividers;
    }

    public void setShowYDividers(boolean showYDividers) {
        this.mShowYDividers = showYDividers;
        invalidate();
    }

    public boolean isShowAxesTicks() {
        return mShowAxesTicks;
    }

    public void setShowAxesTicks(boolean showAxesTicks) {
        this.mShowAxesTicks = showAxesTicks;
        invalidate();
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineColor(int pLineColor) {
        this.mLineColor = pLineColor;
        linePaint.setColor(pLineColor);
        invalidate();
    }

    public int getPointsColor() {
        return mPointsColor;
    }

    /**
     * The bitmap is redrawn in the new colour over the old circle, which it covers fully because
     * the shape is the same.
     */
    public void setPointsColor(int pLineColor) {
        this.mPointsColor = pLineColor;
        pointsPaint.setColor(pLineColor);
        new Canvas(pointBpm).drawCircle(mPointRadius, mPointRadius, mPointRadius, pointsPaint);
        invalidate();
    }

    public int getLineFillColor() {
        return mLineFillColor;
    }

    public void setLineFillColor(int pLineFillColor) {
        this.mLineFillColor = pLineFillColor;
        lineBackgroundPaint.setColor(pLineFillColor);
        invalidate();
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setAxesColor(int pAxesColor) {
        this.mAxesColor = pAxesColor;
        axesPaint.setColor(pAxesColor);
        axesTicksPaint.setColor(pAxesColor);
        invalidate();
    }

    public int getDividersColor() {
        return mDividersColor;
    }

    public void setDividersColor(int pDividersColor) {
        this.mDividersColor = pDividersColor;
        dividersPaint.setColor(pDividersColor);
        invalidate();
    }

    public int getBodyBackgroundColor() {
        return mBodyBackgroundColor;
    }

    public void setBodyBackgroundColor(int pBodyBackgroundColor) {
        this.mBodyBackgroundColor = pBodyBackgroundColor;
        bodyBackgrondPaint.setColor(pBodyBackgroundColor);
        invalidate();
    }

    public int getMaxColor() {
        return mMaxColor;
    }

    public void setMaxColor(int pMaxColor) {
        this.mMaxColor = pMaxColor;
        maxPaint.setColor(pMaxColor);
        maxTextPaint.setColor(pMaxColor);
        invalidate();
    }

    public int getMinColor() {
        return mMinColor;
    }

    public void setMinColor(int pMinColor) {
        this.mMinColor = pMinColor;
        minPaint.setColor(pMinColor);
        minTextPaint.setColor(pMinColor);
        invalidate();
    }

    public boolean isShowPoints() {
        return mShowPoints;
    }

    public void setShowPoints(boolean showPoints) {
        this.mShowPoints = showPoints;
        invalidate();
    }

    public boolean isShowAxes() {
        return mShowAxes;
    }

    public void setShowAxes(boolean showAxes) {
        // Only switches drawing of the axes and their ticks; the axis margin chosen in init stays.
        this.mShowAxes = showAxes;
        invalidate();
    }

    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    public void setMaxTextSize(float pMaxTextSize) {
        this.mMaxTextSize = pMaxTextSize;
        maxTextPaint.setTextSize(pMaxTextSize);
        invalidate();
    }

    public float getMinTextSize() {
        return mMinTextSize;
    }

    public void setMinTextSize(float pMinTextSize) {
        this.mMinTextSize = pMinTextSize;
        minTextPaint.setTextSize(pMinTextSize);
        invalidate();
    }

    public boolean isFillGraph() {
        return mFillGraph;
    }

    public void setFillGraph(boolean pFillGraph) {
        this.mFillGraph = pFillGraph;
        invalidate();
    }

    public float getLineWidht() {
        return mLineWidht;
    }

    public void setLineWidht(float pLineWidht) {
        this.mLineWidht = pLineWidht;
        linePaint.setStrokeWidth(pLineWidht);
        invalidate();
    }

    public float getAxesLineWidht() {
        return mAxesLineWidht;
    }

    public void setAxesLineWidht(float pAxesLineWidht) {
        this.mAxesLineWidht = pAxesLineWidht;
        axesPaint.setStrokeWidth(pAxesLineWidht);
        invalidate();
    }

    public float getXDividerGap() {
        return mXDividerGap;
    }

    /**
     * Value is a step in point indices, compared against each index with a float modulo in onDraw.
     */
    public void setXDividerGap(float pVerticalDividerGap) {
        this.mXDividerGap = pVerticalDividerGap;
        invalidate();
    }

    public float getYDividerGap() {
        return mYDividerGap;
    }

    public void setYDividerGap(float mYDividerGap) {
        this.mYDividerGap = mYDividerGap;
        invalidate();
    }

    public boolean isShowMaxLine() {
        return mShowMaxLine;
    }

    public void setShowMaxLine(boolean showMaxLine) {
        this.mShowMaxLine = showMaxLine;
        invalidate();
    }

    public boolean isShowMinLine() {
        return mShowMinLine;
    }

    public void setShowMinLine(boolean showMinLine) {
        this.mShowMinLine = showMinLine;
        invalidate();
    }

    public boolean isShowMaxNumber() {
        return mShowMaxNumber;
    }

    public void setShowMaxNumber(boolean mShowMaxNumber) {
        this.mShowMaxNumber = mShowMaxNumber;
        invalidate();
    }

    public boolean isShowMinNumber() {
        return mShowMinNumber;
    }

    public void setShowMinNumber(boolean mShowMinNumber) {
        this.mShowMinNumber = mShowMinNumber;
        invalidate();
    }

    public boolean isShowTouchable() {
        return mShowTouchable;
    }

    /**
     * When true, the next press shows the crosshair at once instead of after the hold delay;
     * releasing sets it back to false.
     */
    public void setShowTouchable(boolean showTouchable) {
        this.mShowTouchable = showTouchable;
        invalidate();
    }

    public int getTouchableTextColor() {
        return mTouchableTextColor;
    }

    public void setTouchableTextColor(int mTouchableTextColor) {
        this.mTouchableTextColor = mTouchableTextColor;
        touchTextPaint.setColor(mTouchableTextColor);
        invalidate();
    }

    public int getTouchableLineColor() {
        return mTouchableLineColor;
    }

    public void setTouchableLineColor(int mTouchableLineColor) {
        this.mTouchableLineColor = mTouchableLineColor;
        touchLinePaint.setColor(mTouchableLineColor);
        invalidate();
    }

    public int getTouchableTextBackground() {
        return mTouchableTextBackground;
    }

    public void setTouchableTextBackground(int mTouchableTextBackground) {
        this.mTouchableTextBackground = mTouchableTextBackground;
        touchTextBackgroundPaint.setColor(mTouchableTextBackground);
        invalidate();
    }

    public int getTouchableTextStroke() {
        return mTouchableTextStroke;
    }

    public void setTouchableTextStroke(int mTouchableTextStroke) {
        this.mTouchableTextStroke = mTouchableTextStroke;
        touchTextStrokePaint.setColor(mTouchableTextStroke);
        invalidate();
    }

    public int getTouchableTextSize() {
        return mTouchableTextSize;
    }

    public void setTouchableTextSize(int mTouchableTextSize) {
        this.mTouchableTextSize = mTouchableTextSize;
        touchTextPaint.setTextSize(mTouchableTextSize);
        invalidate();
    }

    public void setLoadingDrawable(Drawable drawable)
    {
        // The drawable must be non-null because its intrinsic size is read at once to set its
        // bounds; a drawable with no intrinsic size gets empty bounds.
        mLoadingDrawable = drawable;
        mLoadingDrawable.setBounds(0, 0, mLoadingDrawable.getIntrinsicWidth(), mLoadingDrawable.getIntrinsicHeight());
    }

    public void setEmptyStateDrawable(Drawable drawable)
    {
        mEmptyStateDrawable = drawable;
        mEmptyStateDrawable.setBounds(0, 0, mEmptyStateDrawable.getIntrinsicWidth(), mEmptyStateDrawable.getIntrinsicHeight());
    }

    public void setRefreshing(boolean refreshing)
    {
        // Restarting the alpha animation from the current drawing time makes each loading period
        // begin fully transparent.
        if (refreshing)
        {
            mLoadingAnimation.setStartTime(getDrawingTime());
        }

        isRefreshing = refreshing;

        // onDraw cancels the point animation while loading, so ending the loading state restarts
        // it with the same scale mode; the restart resets the clock, so it runs a full 2000 ms
        // again.
        if (!refreshing && mAnimationRunnning)
            startPointAnimation(mFixAnimationScale);

        // Safe to call from any thread, unlike invalidate, so loading can be toggled from
        // background work.
        postInvalidate();
    }
}
