/*
 * Callback for an integer progress and a double scale, both live and final.
 */
package com.solvivo.app.doufang.view;

public interface ScaleListener {

	void onProgressChanged(int progress);

	void onScaleChanged(double scale);
	
	void onScaleEnded(double scale);
	
}
