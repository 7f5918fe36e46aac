/*
 * Adapts android.widget.OverScroller to the ScrollerCompat methods and passes the fling's
 * overscroll distances through unchanged.
 */
package com.solvivo.app.doufang.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
class OverScrollerImpl extends ScrollerCompat {

	private OverScroller scroller;

	public OverScrollerImpl(Context context) {
		scroller = new OverScroller(context);
	}

	@Override
	public boolean isFinished() {
		// computeScrollOffset also advances the scroller to the current time and returns true
		// while it is still moving. Calling this each frame before getCurrX/getCurrY is therefore
		// what moves the position.
		return !scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY, overX, overY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}

}
