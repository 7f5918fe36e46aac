package com.solvivo.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The guide's page gallery: J's PhotoGallery (one page per swipe) that also tells its
 * GalleryCallback when the user touches it, scrolls it and lets go. Being a J PhotoGallery, the
 * shared introduct layout serves both launchers.
 */
public class PhotoGallery extends com.solvivo.jc.widget.PhotoGallery {
	private GalleryCallback callback;

	public interface GalleryCallback {
		void onGalleryScroll();

		void onGalleryRelease();

		void onGalleryTouch();
	}

	public PhotoGallery(Context context) {
		super(context);
	}

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGalleryCallback(GalleryCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (callback != null) {
			callback.onGalleryScroll();
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (callback != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				callback.onGalleryTouch();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				callback.onGalleryRelease();
			}
		}
		return super.onTouchEvent(event);
	}
}
