/*
 * Callback reporting a view together with x and y coordinates for a pointer move.
 */
package com.solvivo.app.doufang.view;

import android.view.View;

public interface PointerMoveListener {

	void onViewMove(View view, float x, float y);
	
}
