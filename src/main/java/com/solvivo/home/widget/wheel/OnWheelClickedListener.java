package com.solvivo.home.widget.wheel;

/**
 * Listener notified when an item of the wheel is clicked.
 */
public interface OnWheelClickedListener {
		
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
