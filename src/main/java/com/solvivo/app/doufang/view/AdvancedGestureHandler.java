package com.solvivo.app.doufang.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Multi-touch handling plus pinch zoom: each scale step goes to onScrollEnd(focusX, focusY,
 * scaleFactor). While a pinch is in progress the pointer moves are not reported as scrolls.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
class AdvancedGestureHandler extends MultiTouchGestureHandler {

	private final ScaleGestureDetector scaleDetector;

	public AdvancedGestureHandler(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
					return false;
				}
				listener.onScrollEnd(detector.getFocusX(), detector.getFocusY(), scaleFactor);
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		});
	}

	@Override
	public boolean isFlinging() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
