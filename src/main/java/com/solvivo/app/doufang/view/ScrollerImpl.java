/*
 * Adapts android.widget.Scroller to the ScrollerCompat methods for devices without OverScroller.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.widget.Scroller;

class ScrollerImpl extends ScrollerCompat {

	private Scroller scroller;

	public ScrollerImpl(Context context) {
		scroller = new Scroller(context);
	}

	@Override
	public boolean isFinished() {
		return !scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// Scroller.fling has no overscroll arguments, so overX and overY are dropped and the fling
		// stops at the min/max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY);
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
