/*
 * Gallery that reports taps and horizontal swipes to an optional PhotoGalleryListener and turns
 * each swipe into a one-item step through D-pad key handling instead of a free fling.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PhotoGallery extends Gallery {

	private PhotoGalleryListener listener;

	public void setPhotoGalleryListener(PhotoGalleryListener listener) {
		this.listener = listener;
	}

	public PhotoGallery(Context context) {
		super(context);
	}

	public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (listener != null)
			listener.onTap();
		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = true;
		float y = e2.getY() - e1.getY();
		// Only flings with under 75 px of vertical travel count: y 100 to 150 steps, while 100 to
		// 190 does nothing yet still returns true. A rightward move steps back with DPAD_LEFT.
		if (Math.abs(y) < 75) {
			if (e2.getX() > e1.getX()) {
				if (listener != null)
					listener.onSwipeRight();
				result = super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else {
				if (listener != null)
					listener.onSwipeLeft();
				result = super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
		return result;
	}

	public interface PhotoGalleryListener {
		void onSwipeRight();

		void onSwipeLeft();

		void onTap();
	}
}
