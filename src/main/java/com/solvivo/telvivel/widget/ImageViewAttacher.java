package com.solvivo.telvivel.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: pinch to zoom (1x to 3x), double tap to toggle zoom, drag to move a
 * zoomed picture; a single tap goes to the view tap listener.
 */
public class ImageViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;
	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnViewTapListener viewTapListener;

	public ImageViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null)
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() > 1.01f ? 1f : 2f;
				scaleBy(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > 1.01f) {
					suppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float next = getScale() * factor;
				if (next < 1f)
					factor = 1f / getScale();
				else if (next > MAX_SCALE)
					factor = MAX_SCALE / getScale();
				scaleBy(factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Fits the picture into the view again (after a new drawable or a new size). */
	public void update() {
		Drawable d = imageView.getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		int vw = imageView.getWidth(), vh = imageView.getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			baseMatrix.setRectToRect(src, new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void scaleBy(float factor, float x, float y) {
		suppMatrix.postScale(factor, factor, x, y);
		if (getScale() <= 1.01f)
			suppMatrix.reset();
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getScale() > 1.01f && v.getParent() != null)
			v.getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}
}
