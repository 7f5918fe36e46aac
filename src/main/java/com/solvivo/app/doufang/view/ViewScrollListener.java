/*
 * Callback reporting a view together with x and y values for a scroll.
 */
package com.solvivo.app.doufang.view;

import android.view.View;

public interface ViewScrollListener {

	void onViewScroll(View view, float x, float y);
	
}
