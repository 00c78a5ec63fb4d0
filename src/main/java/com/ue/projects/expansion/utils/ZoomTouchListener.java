/*
 * Pans and pinch-zooms an ImageView by editing its image matrix, and ignores views of any other
 * kind. A first touch switches the view to MATRIX scale type and takes a snapshot of the current
 * matrix. Each move is then applied to that snapshot and clamped, so an image larger than the view
 * cannot leave a gap at an edge, and a smaller one stays centred. Zoom is tracked as a committed
 * currentScale plus a pending per-gesture factor, which keeps the cumulative zoom between 1x and
 * 5x.
 */
package com.ue.projects.expansion.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomTouchListener implements View.OnTouchListener {

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

    /**
     * Bounds on the product currentScale * scale, measured against the image matrix at the first
     * gesture.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

	private float dx;
	private float dy;
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at the start of a drag or pinch; each move restarts from it, so offsets are
	 * measured from the gesture's start, not from the previous event.
	 */
	Matrix savedMatrix = new Matrix();
	int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second pointer went down; the baseline for the zoom ratio.
	 */
	float oldDist = 1f;

    /**
     * Zoom committed by finished gestures; scale holds the factor of the gesture in progress,
     * relative to currentScale.
     */
    private float currentScale = 1f;
    private float scale = 1f;

    float matrixX = 0, matrixY = 0, width = 0, height = 0;
    /**
     * Matrix values as returned by getValues: indices 0 and 4 are x and y scale, 2 and 5 are x and
     * y translation.
     */
    private float[] matrixValues = new float[9];

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!(v instanceof ImageView))
			return false;

		ImageView view = (ImageView) v;

		// Masking removes the pointer index, so second-finger events match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch (event.getAction() & android.view.MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			view.setScaleType(ImageView.ScaleType.MATRIX);
			matrix = new Matrix(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			view.setImageMatrix(matrix);
			// Returning false lets the view's own touch handling also see the down event.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.getValues(matrixValues);
				matrixX = matrixValues[2];
                matrixY = matrixValues[5];
                width = matrixValues[0] * view.getDrawable().getIntrinsicWidth();
				height = matrixValues[4] * view.getDrawable().getIntrinsicHeight();
				dx = event.getX() - start.x;
                dy = event.getY() - start.y;

                //check x
                if (width > view.getWidth()) {
                    // Example: view 1000 wide, image 1500 wide at matrixX -200, drag dx +300. Then
                    // -200 + 300 = 100 > 0, so dx becomes 200, which pins the image's left edge at
                    // 0.
                    if(matrixX + dx > 0) {
                        dx = -matrixX;
                    }

                    if(matrixX + dx + width < view.getWidth()){
                        dx = view.getWidth() - matrixX - width;
                    }
                }else{
                    // An image no wider than the view is centred: width 600 in a 1000 view at
                    // matrixX 50 gives dx = 200 - 50 = 150.
                    dx = ((view.getWidth() - width)/2) - matrixX;
                }
                //check y
                if (height > view.getHeight()) {
                    if(matrixY + dy > 0) {
                        dy = -matrixY;
                    }

                    if(matrixY + dy + height < view.getHeight()){
                        dy = view.getHeight() - matrixY - height;
                    }
                }else{
                    dy = ((view.getHeight() - height)/2) - matrixY;
                }

				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				// Fingers closer than 10 pixels are ignored, which keeps the ratio away from tiny
				// or zero distances.
				if (newDist > 10f) {
					matrix.set(savedMatrix);

                    // Example: oldDist 100, newDist 300, currentScale 2. The raw factor is 3, the
                    // total 6 is clamped to 5, and scale becomes 2.5, so the total stays at 5.
                    scale = newDist / oldDist;
                    scale = Math.max(scale * currentScale, MIN_ZOOM);
                    scale = Math.min(scale, MAX_ZOOM);
                    scale = scale / currentScale;

					matrix.postScale(scale, scale, mid.x, mid.y);

					// Unlike a drag there is no finger offset here; dx and dy only hold the
					// corrections that keep the scaled image against the edges or centred.
					dx = 0;
					dy = 0;
					matrix.getValues(matrixValues);
					matrixX = matrixValues[2];
					matrixY = matrixValues[5];
					width = matrixValues[0]
							* view.getDrawable().getIntrinsicWidth();
					height = matrixValues[4]
							* view.getDrawable().getIntrinsicHeight();

					//check x
                    if (width > view.getWidth()) {
                        if(matrixX > 0) {
                            dx = -matrixX;
                        }

                        if(matrixX + dx + width < view.getWidth()){
                            dx = view.getWidth() - matrixX - width;
                        }
                    }else{
                        dx = ((view.getWidth() - width)/2) - matrixX;
                    }
                    //check y
                    if (height > view.getHeight()) {
                        if(matrixY + dy > 0) {
                            dy = -matrixY;
                        }

                        if(matrixY + dy + height < view.getHeight()){
                            dy = view.getHeight() - matrixY - height;
                        }
                    }else{
                        dy = ((view.getHeight() - height)/2) - matrixY;
                    }

					if (dx != 0 || dy != 0) {
						matrix.postTranslate(dx, dy);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release within 5 pixels of the start counts as a tap. The matrix is kept, the
			// pending scale is not committed, and false is returned so the view can handle the
			// click.
			if(Math.abs(start.x - event.getX()) < 5f && Math.abs(start.y - event.getY()) < 5f){
                view.setImageMatrix(matrix);
				return false;
			}else{
                // A finished gesture folds its factor into currentScale, so the next pinch is
                // clamped against the cumulative zoom.
                currentScale *= scale;
                scale = 1;
                mode = NONE;
            }
			break;
		case MotionEvent.ACTION_POINTER_UP:
            currentScale *= scale;
            scale = 1;
            mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// If the two fingers start under 10 pixels apart, mode stays DRAG and no pinch begins.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			view.setImageMatrix(matrix);
			return false;
		}

		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Reads pointers 0 and 1, so it needs at least two pointers in the event; it is only called
	 * after a second finger is down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point; it is used as the pivot for
	 * postScale.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
