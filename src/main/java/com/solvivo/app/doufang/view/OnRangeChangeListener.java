/*
 * Receives both recomputed points, in microseconds, when the thumbnail strip scrolls.
 */
package com.solvivo.app.doufang.view;

public interface OnRangeChangeListener {
	public void onRangeChanged(long start, long end);
}
