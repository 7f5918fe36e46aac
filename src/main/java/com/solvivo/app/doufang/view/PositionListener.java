/*
 * Callback for a float progress value, both while it changes and when it ends.
 */
package com.solvivo.app.doufang.view;

public interface PositionListener {

	void onPositionChanged(float progress);
	
	void onPositionEnded(float progress);
	
}
