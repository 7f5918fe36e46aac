/*
 * Callback for rectangle updates; EmptyRectListener implements it as a no-op.
 */
package com.solvivo.app.doufang.view;

import android.graphics.RectF;

public interface RectListener {

	/**
	 * 矩形框改变事件
	 */
	void onRectChanged(RectF rect);
	
}
