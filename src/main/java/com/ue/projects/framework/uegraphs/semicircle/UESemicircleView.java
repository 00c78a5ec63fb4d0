/*
 * Draws two concentric upper-semicircle ring charts: an outer ring from the primary list and a
 * thinner inner ring from the secondary list, where each item's arc is its value's share of its
 * list total. onSizeChanged derives the shared geometry (rect, centre, radii, ring widths) that
 * onDraw, onMeasure, onLayout and onTouchEvent all read. Data setters store the lists and sum
 * their values, then either draw at once or start a 600 ms frame loop that grows the sweep from 0
 * to 180 degrees. The view hosts at most one child, placed in the hollow above the centre, and
 * reports taps on the outer ring to a listener.
 */
package com.ue.projects.framework.uegraphs.semicircle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ue.projects.framework.uegraphs.R;
import com.ue.projects.framework.uegraphs.data.UEItemData;

import java.util.ArrayList;

/**
 * Geometry fields stay at their default zero until the first onSizeChanged runs.
 */
public class UESemicircleView extends ViewGroup {
	/**
	 * Called from onTouchEvent on ACTION_DOWN with the primary item whose outer-ring slice was
	 * touched.
	 */
	public interface OnUESemicircleViewClickListener {
		public void OnUESemicircleViewClick(UEItemData item);
	}

	/**
	 * Lists are stored by reference and their totals are summed only inside the setters, so a list
	 * changed in place needs its setter called again to refresh the totals.
	 */
	private ArrayList<UEItemData> mDataPrimary;
	private ArrayList<UEItemData> mDataSecondary;
	/**
	 * Optional labels drawn under the left end of each ring; null skips that label.
	 */
	private String mPrimaryName;
	private String mSecondaryName;

	private static final int DEFAULT_CIRCLE_LINE_WITDH_DP = 36;
	private static final int DEFAULT_LINE_INDICATOR_WIDTH_DP = 1;
	private static final int DEFAULT_MIDDLE_INDICATOR_SIZE_DP = 16;
	/**
	 * Animation length in milliseconds; the frame loop stops once this much time has passed since
	 * mTimeAnimationStart.
	 */
	private static final int DEFAULT_ANIMATION_TIME = 600;
	private static final int DEFAULT_NAMES_COLOR = 0xFF000000;

	// Paint objects
	private Paint barMiddleIndicatorPaint;
	private Paint lineIndicatorPaint;
	private Paint semicirclePaint;
	private Paint semicircleSeparatorLinePaint;

	private TextPaint namesPaint;

	// Padding values
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;

	// Properties
	private boolean mShowMiddleIndicator;
	private boolean mShowLineIndicator;
	/**
	 * Indicator image pre-rendered as a mMiddleIndicatorSize square by setMiddleIndicator and
	 * drawn centred on the top point of the outer circle.
	 */
	private Bitmap mMiddleIndicatorBitmap;
	private int mLineIndicatorColor = DEFAULT_NAMES_COLOR;
	/**
	 * Indicator side in pixels; when either indicator is shown, half of it is also reserved above
	 * the graph in onSizeChanged.
	 */
	private int mMiddleIndicatorSize = dpToPx(DEFAULT_MIDDLE_INDICATOR_SIZE_DP);
	private int mLineIndicatorSize = dpToPx(DEFAULT_LINE_INDICATOR_WIDTH_DP);
	private long mTimeAnimationStart;

	/**
	 * -1 means no animation has run yet, which onDraw treats as fully drawn; otherwise
	 * currentAnimationProcess holds the interpolated progress, normally 0 to 1.
	 */
	float currentAnimationTime = -1;
	float currentAnimationProcess = -1;

	// Circle graph
	private RectF mCircleRect = new RectF();
	/**
	 * Per-list sums of item values, used as denominators for slice angles and for mapping touch
	 * angles back to items; a total of zero makes every slice zero degrees.
	 */
	float totalValoresPrimary = 0f;
	float totalValoresSecondary = 0f;
	float contentHeight, contentWidth;
	/**
	 * True when the content is at least twice as wide as it is high, so the graph is sized from
	 * the height instead of the width.
	 */
	boolean largeWidth;

	float circleRectXStart, circleRectYStart, circleRectXEnd, circleRectYEnd;
	float graphWidth, graphHeight, graphMargin;

	Rect textBounds = new Rect();

	float circleCenterX, circleCenterY;
	private float mCircleLineWidht;
	/**
	 * Radii from the outside in: outer ring from radius to radiusInner, then a gap, then the inner
	 * ring from radiusSecondary to radiusInnerSecondary.
	 */
	float radius, radiusInner, radiusSecondary, radiusInnerSecondary;
	private float mCircleLineSecondaryWidht;
	/**
	 * Reused for each clip circle in onDraw and reset before every use.
	 */
	private Path exclusionPath = new Path();

	// Texts paint
	private int namesTextSizeSP = 12;
	private int mNamesColor = 0xFF000000;
	/**
	 * Full font line height (top to bottom metrics), reserved below the graph for the labels and
	 * added to a wrap-content height.
	 */
	private float textHeight = 0;
	private long lastTimeDrawing = 0;
	private OnUESemicircleViewClickListener mListener;

	/**
	 * True while frames are still being scheduled; cleared once the elapsed time passes
	 * DEFAULT_ANIMATION_TIME.
	 */
	private boolean mAnimationRunnning = false;

	public UESemicircleView(Context context) {
		super(context);
		init(null, 0);
	}

	public UESemicircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public UESemicircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Make sure that onDraw() gets called
		setWillNotDraw(false);

		// Load attributes
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.UESemicircleView, defStyle, 0);

		mShowMiddleIndicator = a.getBoolean(
				R.styleable.UESemicircleView_semicircle_show_middle_indicator,
				false);
		mShowLineIndicator = a.getBoolean(
				R.styleable.UESemicircleView_semicircle_show_line_indicator,
				false);
		mLineIndicatorColor = a.getColor(
				R.styleable.UESemicircleView_semicircle_line_indicator_color,
				DEFAULT_NAMES_COLOR);
		mLineIndicatorSize = a
				.getDimensionPixelSize(
						R.styleable.UESemicircleView_semicircle_line_indicator_size,
						dpToPx(DEFAULT_LINE_INDICATOR_WIDTH_DP));

		Drawable middleIndicatorDrawable = a
				.getDrawable(R.styleable.UESemicircleView_semicircle_middle_indicator);
		if (middleIndicatorDrawable != null) {
			setMiddleIndicator(middleIndicatorDrawable);
		}

		// The TypedArray must be recycled once all attributes are read; nothing reads it after
		// this.
		a.recycle();

		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();

		//definiciones de colores y tamaños de texto
		barMiddleIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barMiddleIndicatorPaint.setStyle(Paint.Style.FILL);

		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();

		lineIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lineIndicatorPaint.setStyle(Paint.Style.STROKE);
		lineIndicatorPaint.setColor(mLineIndicatorColor);
		lineIndicatorPaint.setStrokeWidth(mLineIndicatorSize);

		semicirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		semicirclePaint.setStyle(Paint.Style.FILL);

		semicircleSeparatorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		semicircleSeparatorLinePaint.setStyle(Paint.Style.STROKE);
		// White 4 dp strokes drawn between adjacent slices to separate them.
		semicircleSeparatorLinePaint.setColor(Color.parseColor("#ffffff"));
		semicircleSeparatorLinePaint.setStrokeWidth(dpToPx(4));

		namesPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		namesPaint.setColor(mNamesColor);
		namesPaint.setTextSize(spToPx(namesTextSizeSP));
		textHeight = namesPaint.getFontMetrics().bottom
				- namesPaint.getFontMetrics().top;

		// Set up an interpolator for animation
		mInterpolator = new DecelerateInterpolator();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Half the indicator size is reserved above the graph so an indicator centred on the top
		// of the circle is not cut off.
		float extraMarginPadding = 0.0f;
		if (mShowMiddleIndicator || mShowLineIndicator) {
			extraMarginPadding = mMiddleIndicatorSize / 2f;
		}

		contentWidth = w - paddingLeft - paddingRight;
		// Height also loses textHeight, which is kept below the flat edge for the labels.
		contentHeight = h - paddingBottom - paddingTop - textHeight
				- extraMarginPadding;

		largeWidth = contentWidth >= (contentHeight * 2);
		graphMargin = dpToPx(16);
		// A semicircle of height h is 2h wide, so the graph takes whichever side limits it and
		// leaves graphMargin (16 dp) spare; content 400x300 at density 1 gives largeWidth false,
		// graphWidth 400 - 16 = 384 and graphHeight 192.
		graphWidth = (largeWidth ? contentHeight * 2 : contentWidth)
				- graphMargin;
		graphHeight = graphWidth / 2;

		// Centres the graph horizontally in the content area.
		circleRectXStart = paddingLeft + (contentWidth - graphWidth) / 2;
		circleRectXEnd = circleRectXStart + graphWidth;
		// Centres the semicircle's height vertically, then shifts it down by the reserved
		// indicator margin.
		circleRectYStart = paddingTop
				+ (contentHeight - (graphHeight)) / 2 + extraMarginPadding;
		// The rect is the full circle's square of side graphWidth; only its upper half is ever
		// swept.
		circleRectYEnd = circleRectYStart + graphHeight * 2;

		// The outer ring is 10% of the graph width; the inner ring and the gap before it are each
		// a third of that.
		mCircleLineWidht = 0.1f * graphWidth;

		radius = graphWidth / 2;
		radiusInner = radius - mCircleLineWidht;
		mCircleLineSecondaryWidht = mCircleLineWidht / 3;
		radiusSecondary = radiusInner - mCircleLineSecondaryWidht;
		// With graphWidth 384: radius 192, radiusInner 153.6, radiusSecondary 140.8,
		// radiusInnerSecondary 128.
		radiusInnerSecondary = radiusSecondary - mCircleLineSecondaryWidht;

		// The centre is the middle of the square rect, which is the midpoint of the semicircle's
		// flat edge.
		circleCenterX = circleRectXStart + radius;
		circleCenterY = circleRectYStart + radius;

		// The child is measured from these radii, so it is measured again once they are known.
		if (getChildCount() > 0) {
			requestLayout();
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The listener is dropped on detach, so it must be set again if the view is attached once
		// more.
		mListener = null;
	}

	// ---------- Animator implementation ----------
	private Interpolator mInterpolator;

	/**
	 * Cancels any queued frame first so only one frame loop runs, then restarts the clock and
	 * posts the first frame.
	 */
	private void startPointAnimation() {
		removeCallbacks(mAnimationRunnable);
		mTimeAnimationStart = System.currentTimeMillis();
		mAnimationRunnning = true;
		post(mAnimationRunnable);
	}

	/**
	 * Posted by the data setters, so the animation starts from the message queue and not inside
	 * the setter call.
	 */
	private Runnable mStartAnimationRunnable = new Runnable() {
		@Override
		public void run() {
			startPointAnimation();
		}
	};

	private Runnable mAnimationRunnable = new Runnable() {

		@Override
		public void run() {

			// With no data in either list the loop stops without scheduling another frame.
			if ((mDataPrimary != null && mDataPrimary.size() != 0)
					|| (mDataSecondary != null && mDataSecondary.size() != 0)) {

				if (lastTimeDrawing == 0) {
					lastTimeDrawing = System.currentTimeMillis();
				}
				float timeIncrement = System.currentTimeMillis()
						- mTimeAnimationStart;

				// While running, progress is elapsed / 600 (300 ms gives 0.5); once the flag is
				// cleared it is pinned to 1 so the last frame is drawn whole.
				currentAnimationTime = mAnimationRunnning ? (float) timeIncrement
						/ (float) DEFAULT_ANIMATION_TIME
						: 1;
				currentAnimationProcess = mInterpolator
						.getInterpolation(currentAnimationTime);

				// Running frames redraw and reschedule every 25 ms; the pinned final frame only
				// redraws, which ends the loop.
				if (mAnimationRunnning) {
					invalidate();
					postDelayed(this, 25);
				} else {
					postInvalidate();
				}

				// Checked after scheduling, so the frame that crosses 600 ms still posts one more
				// run, and that run takes the pinned branch.
				if (timeIncrement > DEFAULT_ANIMATION_TIME) {
					mAnimationRunnning = false;
				}
			}

		}
	};

	// ---------- Drawing methods ----------
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataPrimary != null && mDataPrimary.size() > 0 || mDataSecondary != null && mDataSecondary.size() > 0) {
			// Saved so each ring's clip can be undone before the next ring and the labels are
			// drawn.
			canvas.save();

			float startAngle;

			// Canvas angles grow clockwise from the positive x axis, so 180 to 360 is the upper
			// half; the start moves from 270 (top) at progress 0 to 180 (left) at progress 1.
			startAngle = (currentAnimationProcess == -1 ? 180f : 180f
					+ (90f * (1f - currentAnimationProcess)));

			float currentAngle = startAngle;

			int len = (mDataPrimary != null ? mDataPrimary.size() : 0);
			int lenSecondary = (mDataSecondary != null ? mDataSecondary.size() : 0);

			// Both rings draw pie wedges over this same full rect; only the clip decides which
			// band of each wedge shows.
			mCircleRect.set(circleRectXStart, circleRectYStart, circleRectXEnd,
					circleRectYEnd);
			exclusionPath.reset();
			exclusionPath.addCircle(circleCenterX, circleCenterY, radiusInner,
					Path.Direction.CCW);

			// Removes the disc inside radiusInner, so the outer wedges show only as the outer
			// ring.
			canvas.clipPath(exclusionPath, Region.Op.DIFFERENCE);

			float totalAngle;
			float angle;
			for (int i = 0; i < len; i++) {
				UEItemData item = mDataPrimary.get(i);

				// Pinto las barras para la línea primaria
				semicirclePaint.setColor(item.getColor());
				// Total sweep grows with progress up to 180 degrees; -1 draws the whole half at
				// once.
				totalAngle = (currentAnimationProcess == -1 ? 180f
						: 180f * currentAnimationProcess);

				// A slice's sweep is its share of the total: values 1 and 3 give 45 and 135
				// degrees at full progress.
				angle = (totalValoresPrimary > 0 ? ((float) (item.getValue() * totalAngle)) / totalValoresPrimary : 0);
				canvas.drawArc(mCircleRect, currentAngle, angle, true, semicirclePaint);

				// Pinto la linea separadora
				if (i != mDataPrimary.size() - 1) {
					// Separator at this slice's end angle, on the border with the next slice; none
					// follows the last slice.
					canvas.drawLine(circleCenterX, circleCenterY, circleCenterX + radius * (float) Math.cos(Math.toRadians(currentAngle + angle)),
							circleCenterY + radius * (float) Math.sin(Math.toRadians(currentAngle + angle)),
							semicircleSeparatorLinePaint);
				}
				currentAngle += angle;
			}
			// Restoring drops the outer clip before the inner ring's clip is built.
			canvas.restore();
			canvas.save();

			// clip an area for the semicircle line
			exclusionPath.reset();
			exclusionPath.addCircle(circleCenterX, circleCenterY,
					radiusSecondary, Path.Direction.CCW);
			// Intersects with the disc of radiusSecondary; subtracting the radiusInnerSecondary
			// disc next leaves only the inner band.
			canvas.clipPath(exclusionPath);

			exclusionPath.reset();
			exclusionPath.addCircle(circleCenterX, circleCenterY,
					radiusInnerSecondary, Path.Direction.CCW);
			canvas.clipPath(exclusionPath, Region.Op.DIFFERENCE);

			// Restarts at the same start angle so both rings open from the same point.
			currentAngle = startAngle;

			for (int i = 0; i < lenSecondary; i++) {
				UEItemData item = mDataSecondary.get(i);

				semicirclePaint.setColor(item.getColor());

				totalAngle = (currentAnimationProcess == -1 ? 180f : 180 * currentAnimationProcess);
				angle = (totalValoresSecondary > 0 ? ((float) (item.getValue() * totalAngle)) / totalValoresSecondary : 0);
				canvas.drawArc(mCircleRect, currentAngle, angle, true, semicirclePaint);

				// Pinto la linea separadora
				if (i != mDataSecondary.size() - 1) {
					canvas.drawLine(circleCenterX, circleCenterY, circleCenterX + radiusSecondary * (float) Math.cos(Math.toRadians(currentAngle + angle)),
							circleCenterY + radiusSecondary * (float) Math.sin(Math.toRadians(currentAngle + angle)),
							semicircleSeparatorLinePaint);
				}

				currentAngle += angle;
			}
			canvas.restore();
			// Draw text names
			if (mPrimaryName != null) {
				namesPaint.getTextBounds(mPrimaryName, 0, mPrimaryName.length(), textBounds);

				// Both labels sit one text height below the flat edge: the primary at the outer
				// ring's left edge, the secondary shifted by mCircleLineWidht +
				// mCircleLineSecondaryWidht, which equals radius - radiusSecondary and so lands on
				// the inner ring's left edge.
				canvas.drawText(mPrimaryName, circleRectXStart, circleCenterY + textHeight, namesPaint);
			}

			if (mSecondaryName != null) {
				namesPaint.getTextBounds(mSecondaryName, 0, mSecondaryName.length(), textBounds);

				canvas.drawText(mSecondaryName, circleRectXStart
								+ mCircleLineWidht + mCircleLineSecondaryWidht,
						circleCenterY + textHeight, namesPaint);
			}

			// Draw line indicator
			if (mShowLineIndicator) {
				// Vertical line at the graph's horizontal centre, running from half the indicator
				// size above the top of the circle to half the indicator size past the inner
				// ring's inner edge.
				canvas.drawLine(circleRectXStart + (graphWidth / 2),
						circleRectYStart - (mMiddleIndicatorSize / 2),
						circleRectXStart + (graphWidth / 2),
						circleRectYStart + (mCircleLineSecondaryWidht * 2)
								+ mCircleLineWidht + (mMiddleIndicatorSize / 2),
						lineIndicatorPaint);
			}

			// Draw middle indicator
			if (mShowMiddleIndicator && mMiddleIndicatorBitmap != null) {
				// Bitmap centred on the top point of the outer circle.
				canvas.drawBitmap(mMiddleIndicatorBitmap, circleRectXStart
								+ (graphWidth / 2)
								- (mMiddleIndicatorBitmap.getWidth() / 2),
						circleRectYStart
								- (mMiddleIndicatorBitmap.getHeight() / 2),
						barMiddleIndicatorPaint);
			}
		}
	}

	// ---------- Getters and Setters ----------
	public ArrayList<UEItemData> getDataPrimary() {
		return mDataPrimary;
	}

	/**
	 * Renders the drawable into a bitmap at its intrinsic size, then scales that to a
	 * mMiddleIndicatorSize square; null keeps the current bitmap, and no redraw is requested here.
	 */
	public void setMiddleIndicator(Drawable drawable) {
		if (drawable != null) {
			Bitmap middleIndicatorBitmap;

            // A drawable without an intrinsic size (a colour, a shape) is drawn at the indicator
            // size, since Bitmap.createBitmap throws for zero or negative sizes.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : mMiddleIndicatorSize;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : mMiddleIndicatorSize;
            middleIndicatorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas drawableCanvas = new Canvas(middleIndicatorBitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(drawableCanvas);

			// The intermediate bitmap serves only as the source of this scaled copy.
			mMiddleIndicatorBitmap = Bitmap.createScaledBitmap(middleIndicatorBitmap, mMiddleIndicatorSize, mMiddleIndicatorSize, false);
		}
	}

	public void setShowLineIndicator(boolean showLineIndicator) {
		mShowLineIndicator = showLineIndicator;
		postInvalidate();
	}

	public void setLineIndicatorColor(int circleGraphLineIndicatorColor) {
		mLineIndicatorColor = circleGraphLineIndicatorColor;
		if (lineIndicatorPaint != null) {
			lineIndicatorPaint.setColor(mLineIndicatorColor);
		}
		postInvalidate();
	}

	public void setShowMiddleIndicator(boolean showMiddleIndicator) {
		mShowMiddleIndicator = showMiddleIndicator;
		postInvalidate();
	}

	/**
	 * Stores the list and recomputes its total, then either posts the animation start or cancels
	 * any frame loop and draws at full progress; null hides the ring and gives a total of 0.
	 */
	public void setDataPrimary(ArrayList<UEItemData> data, boolean animate) {
		mDataPrimary = data;

		int len = (data != null ? data.size() : 0);
		totalValoresPrimary = 0;
		for (int i = 0; i < len; i++) {
			UEItemData item = mDataPrimary.get(i);
			totalValoresPrimary += item.getValue();
		}
		if (animate) {
			post(mStartAnimationRunnable);
		} else {
			// Without animation any running frame loop is stopped, and the chart is drawn whole.
			removeCallbacks(mAnimationRunnable);
			// Progress 1 makes the next onDraw show every slice at its final angle.
			currentAnimationProcess = 1;
			invalidate();
		}
	}

	/**
	 * Same flow as setDataPrimary for the inner ring; an animation restarts the sweep of both
	 * rings, since they share one progress value.
	 */
	public void setDataSecondary(ArrayList<UEItemData> data, boolean animate) {
		mDataSecondary = data;

		int len = (data != null ? data.size() : 0);
		totalValoresSecondary = 0;
		for (int i = 0; i < len; i++) {
			UEItemData item = mDataSecondary.get(i);
			totalValoresSecondary += item.getValue();
		}
		if (animate) {
			post(mStartAnimationRunnable);
		} else {
			removeCallbacks(mAnimationRunnable);
			currentAnimationProcess = 1;
			invalidate();
		}
	}

	/**
	 * Sets both lists and both totals in one pass, then animates or draws once for both; lists of
	 * different lengths are each summed up to their own size.
	 */
	public void setData(ArrayList<UEItemData> dataPrimary,
                        ArrayList<UEItemData> dataSecondary, boolean animate) {

		mDataPrimary = dataPrimary;
		mDataSecondary = dataSecondary;

		int lenPrincipal = (dataPrimary != null ? dataPrimary.size() : 0);
		int lenSecundario = (dataSecondary != null ? dataSecondary.size() : 0);
		int maxLen = Math.max(lenPrincipal, lenSecundario);
		totalValoresPrimary = 0;
		totalValoresSecondary = 0;

		for (int i = 0; i < maxLen; i++) {
			if (i < lenPrincipal) {
				UEItemData item = mDataPrimary.get(i);
				totalValoresPrimary += item.getValue();
			}
			if (i < lenSecundario) {
				UEItemData item = mDataSecondary.get(i);
				totalValoresSecondary += item.getValue();
			}
		}
		if (animate) {
			post(mStartAnimationRunnable);
		} else {
			removeCallbacks(mAnimationRunnable);
			currentAnimationProcess = 1;
			invalidate();
		}
	}

	/**
	 * Truncates toward zero: 1 dp at density 1.5 gives 1 px.
	 */
	private int dpToPx(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private int spToPx(int sp) {
		return (int) (sp * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Formats with two decimals in the default locale; null, NaN or a formatting exception all
	 * give an empty string.
	 */
	public String doubleToString(Double number) {
		String ret = "";
		if (number != null && !number.isNaN()) {
			try {
				ret = String.format("%.2f", number);
			} catch (Exception e) {
				ret = "";
			}
		}
		return ret;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// If height is WRAP_CONTENT (AT_MOST) or UNSPECIFIED, derive it
		// from the width (semicircle) plus the text height
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Height follows the width of a semicircle plus label space: width 400 gives 200 +
			// textHeight, while EXACTLY keeps the height it was given.
			heightSize = (int) ((widthSize / 2) + textHeight);
		}
		if (getChildCount() > 0) {
			View childView = getChildAt(0);
			// Side of a square inscribed in the hollow, r·√2: with radiusInnerSecondary 128 this
			// is 181, so the child is measured at exactly 181 wide by 90 high, and at 0 by 0
			// before any size is known.
			int childMaxAxisMeasureSize = (int) Math.sqrt(2 * (radiusInnerSecondary * radiusInnerSecondary));
			childView.measure(
					getChildMeasureSpec(widthMeasureSpec, 0, childMaxAxisMeasureSize),
					getChildMeasureSpec(heightMeasureSpec, 0, childMaxAxisMeasureSize / 2));
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		if (getChildCount() > 0) {
			View childView = getChildAt(0);
			// Centres the child horizontally in the view and puts its bottom edge on the circle's
			// centre line, so it fills upward into the hollow.
			int left = getWidth()/2 - childView.getMeasuredWidth()/2;
			int right = left + childView.getMeasuredWidth();
			int top = (int) (circleCenterY - childView.getMeasuredHeight());
			int bottom = (int) circleCenterY;
			childView.layout(left, top, right, bottom);
		}
	}

	/**
	 * Every overload here rejects a second child, because measure and layout handle only child 0.
	 */
	@Override
	public void addView(View child){
		if (getChildCount() > 0) {
			throw new IllegalStateException("UESemicircleView can host only one direct child");
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index){
		if (getChildCount() > 0) {
			throw new IllegalStateException("UESemicircleView can host only one direct child");
		}
		super.addView(child, index);
	}

	@Override
	public void addView(View child, LayoutParams params){
		if (getChildCount() > 0) {
			throw new IllegalStateException("UESemicircleView can host only one direct child");
		}
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, LayoutParams params){
		if (getChildCount() > 0) {
			throw new IllegalStateException("UESemicircleView can host only one direct child");
		}
		super.addView(child, index, params);
	}

	/**
	 * Handles only ACTION_DOWN, and only when primary data and a listener exist; returning false
	 * otherwise leaves the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean returnValue = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mDataPrimary != null && mListener != null) {
				float xTouch = event.getX();
				float yTouch = event.getY();
				float xDist = circleCenterX - xTouch;
				float yDist = circleCenterY - yTouch;

				// A touch below the centre line lies outside the upper semicircle.
				if(yDist < 0){
					return false;
				}

				// check if radius of touch point is greater than circle graph radius of
				// or less than circle graph inner radius
				double radiusTouch = Math.sqrt(xDist * xDist + yDist * yDist);
				// Only the outer (primary) ring is hit-tested; the inner ring and the hollow give
				// no callback.
				if (radiusTouch <= radius && radiusTouch >= (radiusInner)) {
					// Since xDist is the centre minus the touch x, the left end maps to 0 degrees,
					// the top to 90 and the right end to 180, matching the drawing order.
					double angle = Math.atan2(yDist, xDist) * 180 / Math.PI;

					if(angle < 0){
						angle = angle + 180;
					}

					// Converts the angle to a point on the running value total: with values 1 and
					// 3 (total 4), a touch at the top gives 90 * 4 / 180 = 2.
					float segmentAngle = (float) (angle * totalValoresPrimary / 180);

					int len = mDataPrimary.size();
					float current = 0;
					// The first item whose cumulative value reaches that point is the hit; in the
					// example 1 < 2, then 4 >= 2 selects the second item. Full-sweep angles are
					// used even during animation.
					for (int i = 0; i < len; i++) {
						current += mDataPrimary.get(i).getValue();
						if (current >= segmentAngle) {
							mListener.OnUESemicircleViewClick(mDataPrimary.get(i));
							returnValue = true;
							break;
						}
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Either name may be null to hide that label.
	 */
	public void setNames(String names, String names2) {
		mPrimaryName = names;
		mSecondaryName = names2;
		invalidate();
	}

	public void setNamesColor(int color) {
		mNamesColor = color;
		if (namesPaint != null) {
			namesPaint.setColor(mNamesColor);
		}
		invalidate();
	}

	/**
	 * Size in sp, converted with the display's scaled density.
	 */
	public void setNamesTextSizeSP(int size) {
		namesTextSizeSP = size;
		if (namesPaint != null) {
			namesPaint.setTextSize(spToPx(namesTextSizeSP));
		}
		invalidate();
	}

	/**
	 * Only touches on the outer ring reach this listener.
	 */
	public void setOnUESemicircleViewClickListener(
			OnUESemicircleViewClickListener listener) {
		mListener = listener;
	}
}
