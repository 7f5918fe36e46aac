/*
 * Receives fling, scroll-delta and scroll-end events from a touch handler.
 */
package com.solvivo.app.doufang.view;

public interface GestureCallback {
	public void onFling(float x, float y, float vX, float vY);

	public void onScroll(float dX, float dY);

	public void onScrollEnd(float x, float y, float v);
}
