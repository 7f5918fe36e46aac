/*
 * Turns one pointer's events into scroll and fling callbacks on the shared listener. A move
 * becomes a drag once it leaves the touch slop. Each drag move then reports the delta since the
 * last report, and the up event reports a fling when the velocity is high enough. The
 * VelocityTracker lives from down until up or cancel.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class SingleTouchGestureHandler extends FlingGestureDetector {

	final float touchSlop;
	final float minFlingVelocity;
	private VelocityTracker velocityTracker;
	float lastX, lastY;
	private boolean dragging;

	public SingleTouchGestureHandler(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	float getEventX(MotionEvent event) {
		return event.getX();
	}

	float getEventY(MotionEvent event) {
		return event.getY();
	}

	@Override
	public boolean isFlinging() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			lastX = getEventX(event);
			lastY = getEventY(event);
			dragging = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float x = getEventX(event);
			float y = getEventY(event);
			float dx = x - lastX, dy = y - lastY;
			// lastX/lastY stay at the down point until the slop is passed, so the first reported
			// delta includes the slop. For example, with a slop of 8, moves of 5 px and then 10 px
			// give no scroll at first and then onScroll(10, 0).
			if (!dragging)
				dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			if (dragging) {
				listener.onScroll(dx, dy);
				lastX = x;
				lastY = y;
				if (velocityTracker != null)
					velocityTracker.addMovement(event);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (dragging && velocityTracker != null) {
				lastX = getEventX(event);
				lastY = getEventY(event);
				velocityTracker.addMovement(event);
				// Units of 1000 ms make the velocities pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				float vX = velocityTracker.getXVelocity(), vY = velocityTracker
						.getYVelocity();
				// Either axis reaching the minimum is enough for a fling, and the velocities are
				// passed negated.
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)
					listener.onFling(lastX, lastY, -vX, -vY);
			}
		}
		// Up also falls through to here, so the tracker is recycled after both up and cancel.
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
		}
		return true;
	}
}
