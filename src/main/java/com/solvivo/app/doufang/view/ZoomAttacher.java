package com.solvivo.app.doufang.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.lang.ref.WeakReference;

/**
 * Zoom and pan of a LazyZoomImageView. The base matrix fits the drawable by the scale type; the
 * supplementary matrix (suppMatrix) holds the user's zoom (min..max) and pan, kept inside the view by
 * checkAndDisplayMatrix. Double tap steps min -> mid -> max -> min, animated by ZoomRunnable.
 */
public class ZoomAttacher implements View.OnTouchListener, GestureCallback, ViewTreeObserver.OnGlobalLayoutListener {

	static final float DEFAULT_MAX_SCALE = 3.0f;
	static final float DEFAULT_MID_SCALE = 1.75f;
	static final float DEFAULT_MIN_SCALE = 1.0f;

	private float minScale = DEFAULT_MIN_SCALE;
	private float midScale = DEFAULT_MID_SCALE;
	private float maxScale = DEFAULT_MAX_SCALE;
	private boolean allowParentInterceptOnEdge = true;

	private WeakReference<ImageView> imageViewRef;
	private GestureDetector gestureDetector;
	private FlingGestureDetector dragDetector;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	final Matrix suppMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];

	private RectListener matrixChangeListener;
	private PointerMoveListener photoTapListener;
	private ViewScrollListener viewTapListener;
	private CancelListener singleTapUpListener;
	private View.OnLongClickListener longClickListener;

	private boolean zoomEnabled;
	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private float recordedScale = 1f;
	private int lastLayoutWidth;
	private int lastLayoutHeight;
	private int edge = EDGE_BOTH;
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	public ZoomAttacher(ImageView imageView) {
		imageViewRef = new WeakReference<ImageView>(imageView);
		imageView.setOnTouchListener(this);
		ViewTreeObserver observer = imageView.getViewTreeObserver();
		if (observer != null) {
			observer.addOnGlobalLayoutListener(this);
		}
		imageView.setScaleType(ScaleType.MATRIX);
		dragDetector = FlingGestureDetector.create(imageView.getContext(), this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) {
					longClickListener.onLongClick(getImageView());
				}
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (singleTapUpListener != null) {
					singleTapUpListener.onCancel();
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				ImageView view = getImageView();
				if (view == null) {
					return false;
				}
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onViewMove(view, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
					return true;
				}
				if (viewTapListener != null) {
					viewTapListener.onViewScroll(view, e.getX(), e.getY());
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				ImageView view = getImageView();
				if (view == null) {
					return false;
				}
				float scale = getScale();
				float target;
				if (scale < midScale) {
					target = midScale;
				} else if (scale < maxScale) {
					target = maxScale;
				} else {
					target = minScale;
				}
				view.post(new ZoomRunnable(ZoomAttacher.this, scale, target, e.getX(), e.getY()));
				return true;
			}
		});
		setZoomable(true);
	}

	public ImageView getImageView() {
		return imageViewRef == null ? null : imageViewRef.get();
	}

	public void cleanup() {
		ImageView view = getImageView();
		if (view != null) {
			ViewTreeObserver observer = view.getViewTreeObserver();
			if (observer != null && observer.isAlive()) {
				observer.removeGlobalOnLayoutListener(this);
			}
			view.setOnTouchListener(null);
		}
		matrixChangeListener = null;
		photoTapListener = null;
		viewTapListener = null;
		singleTapUpListener = null;
		imageViewRef = null;
	}

	public RectF getDisplayRect() {
		checkMatrixBounds();
		return getDisplayRect(getDisplayMatrix());
	}

	public float getMinScale() {
		return minScale;
	}

	public float getMidScale() {
		return midScale;
	}

	public float getMaxScale() {
		return maxScale;
	}

	/** The current zoom, read from the supplementary matrix. */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/** Records the zoom the animation has reached. */
	public void setScale(float scale) {
		recordedScale = scale;
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public void setAllowParentInterceptOnEdge(boolean allow) {
		allowParentInterceptOnEdge = allow;
	}

	public void setMinScale(float minScale) {
		checkZoomLevels(minScale, midScale, maxScale);
		this.minScale = minScale;
	}

	public void setMidScale(float midScale) {
		checkZoomLevels(minScale, midScale, maxScale);
		this.midScale = midScale;
	}

	public void setMaxScale(float maxScale) {
		checkZoomLevels(minScale, midScale, maxScale);
		this.maxScale = maxScale;
	}

	private static void checkZoomLevels(float min, float mid, float max) {
		if (min >= mid) {
			throw new IllegalArgumentException("MinZoom should be less than MidZoom");
		} else if (mid >= max) {
			throw new IllegalArgumentException("MidZoom should be less than MaxZoom");
		}
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnMatrixChangeListener(RectListener listener) {
		matrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(PointerMoveListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(ViewScrollListener listener) {
		viewTapListener = listener;
	}

	public void setOnViewSingleTapUpListener(CancelListener listener) {
		singleTapUpListener = listener;
	}

	public void setScaleType(ScaleType scaleType) {
		if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != this.scaleType) {
			this.scaleType = scaleType;
			update();
		}
	}

	public void setZoomable(boolean zoomable) {
		zoomEnabled = zoomable;
		update();
	}

	/** Re-fits the drawable and drops the user's zoom and pan. */
	public void update() {
		ImageView view = getImageView();
		if (view != null) {
			if (zoomEnabled) {
				view.setScaleType(ScaleType.MATRIX);
				updateBaseMatrix(view.getDrawable());
			} else {
				resetMatrix();
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		ImageView view = getImageView();
		if (view != null && zoomEnabled) {
			int width = view.getWidth();
			int height = view.getHeight();
			if (width != lastLayoutWidth || height != lastLayoutHeight) {
				lastLayoutWidth = width;
				lastLayoutHeight = height;
				updateBaseMatrix(view.getDrawable());
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean handled = false;
		if (zoomEnabled && ((ImageView) v).getDrawable() != null) {
			ViewParent parent = v.getParent();
			if (ev.getAction() == MotionEvent.ACTION_DOWN && parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && getScale() < minScale) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					v.post(new ZoomRunnable(this, getScale(), minScale, rect.centerX(), rect.centerY()));
					handled = true;
				}
			}
			if (gestureDetector.onTouchEvent(ev)) {
				handled = true;
			}
			if (dragDetector != null && dragDetector.onTouchEvent(ev)) {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onScroll(float dx, float dy) {
		ImageView view = getImageView();
		if (view == null || dragDetector.isFlinging()) {
			return;
		}
		suppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		// At an edge the parent (e.g. a pager) may take over the drag.
		if (allowParentInterceptOnEdge) {
			if (edge == EDGE_BOTH || (edge == EDGE_LEFT && dx >= 1f) || (edge == EDGE_RIGHT && dx <= -1f)) {
				ViewParent parent = view.getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
		}
	}

	@Override
	public void onFling(float x, float y, float vX, float vY) {
		// The image is not thrown: it stays where the drag left it.
	}

	/** Pinch step from the gesture detector: scale by v around (x, y), up to maxScale. */
	@Override
	public void onScrollEnd(float x, float y, float v) {
		if (getScale() < maxScale || v < 1f) {
			suppMatrix.postScale(v, v, x, y);
			checkAndDisplayMatrix();
		}
	}

	final void checkAndDisplayMatrix() {
		checkMatrixBounds();
		setImageViewMatrix(getDisplayMatrix());
	}

	private Matrix getDisplayMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private void setImageViewMatrix(Matrix matrix) {
		ImageView view = getImageView();
		if (view != null) {
			view.setImageMatrix(matrix);
			if (matrixChangeListener != null) {
				RectF rect = getDisplayRect(matrix);
				if (rect != null) {
					matrixChangeListener.onRectChanged(rect);
				}
			}
		}
	}

	private RectF getDisplayRect(Matrix matrix) {
		ImageView view = getImageView();
		if (view != null) {
			Drawable d = view.getDrawable();
			if (d != null) {
				displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				matrix.mapRect(displayRect);
				return displayRect;
			}
		}
		return null;
	}

	/** Centres the image where it is smaller than the view, else keeps its edges on the view's. */
	private void checkMatrixBounds() {
		ImageView view = getImageView();
		if (view == null) {
			return;
		}
		RectF rect = getDisplayRect(getDisplayMatrix());
		if (rect == null) {
			return;
		}
		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;
		int viewHeight = view.getHeight();
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		int viewWidth = view.getWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			edge = EDGE_BOTH;
		} else if (rect.left > 0) {
			edge = EDGE_LEFT;
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
			edge = EDGE_RIGHT;
		} else {
			edge = EDGE_NONE;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	private void resetMatrix() {
		suppMatrix.reset();
		setImageViewMatrix(getDisplayMatrix());
		checkMatrixBounds();
	}

	private void updateBaseMatrix(Drawable d) {
		ImageView view = getImageView();
		if (view == null || d == null) {
			return;
		}
		float viewWidth = view.getWidth();
		float viewHeight = view.getHeight();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		baseMatrix.reset();
		if (drawableWidth <= 0 || drawableHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			resetMatrix();
			return;
		}
		float widthScale = viewWidth / drawableWidth;
		float heightScale = viewHeight / drawableHeight;
		if (scaleType == ScaleType.CENTER) {
			baseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
		} else if (scaleType == ScaleType.CENTER_CROP) {
			float scale = Math.max(widthScale, heightScale);
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
		} else if (scaleType == ScaleType.CENTER_INSIDE) {
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
		} else {
			RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
			if (scaleType == ScaleType.FIT_START) {
				fit = Matrix.ScaleToFit.START;
			} else if (scaleType == ScaleType.FIT_END) {
				fit = Matrix.ScaleToFit.END;
			} else if (scaleType == ScaleType.FIT_XY) {
				fit = Matrix.ScaleToFit.FILL;
			}
			baseMatrix.setRectToRect(src, dst, fit);
		}
		resetMatrix();
	}
}
