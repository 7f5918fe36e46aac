package com.solvivo.home.widget.wheel;

/**
 * Listener for the start and end of a wheel scrolling gesture, each reported as a separate call.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
	void onScrollingFinished(WheelView wheel);
}
