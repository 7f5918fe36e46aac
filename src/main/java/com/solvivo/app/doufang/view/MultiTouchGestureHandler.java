/*
 * Follows one active pointer through multi-touch gestures, so the single-touch logic reads
 * coordinates from that pointer instead of always from the first one.
 */
package com.solvivo.app.doufang.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
class MultiTouchGestureHandler extends SingleTouchGestureHandler {

	/**
	 * -1 means no pointer is being followed.
	 */
	private int activePointerId = -1, activePointerIndex = 0;

	public MultiTouchGestureHandler(Context context) {
		super(context);
	}

	@Override
	float getEventX(MotionEvent event) {
		try {
			return event.getX(activePointerIndex);
		} catch (Exception e) {
			return event.getX();
		}
	}

	@Override
	float getEventY(MotionEvent event) {
		try {
			return event.getY(activePointerIndex);
		} catch (Exception e) {
			return event.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifted pointer's index is kept in the action's high bits: for example, action
			// 0x0106 gives index 1.
			final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (event.getPointerId(pointerIndex) == activePointerId) {
				// When the followed pointer lifts, the handler switches to the other of the first
				// two pointers. It also moves lastX/lastY to that pointer so the next delta
				// doesn't jump between fingers.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				activePointerId = event.getPointerId(newPointerIndex);
				lastX = event.getX(newPointerIndex);
				lastY = event.getY(newPointerIndex);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			activePointerId = -1;
			break;
		}
		// With no active pointer, the index of pointer id 0 is used.
		activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId
				: 0);
		return super.onTouchEvent(event);
	}
}
