/*
 * State for an FxSeekView: a zero-width rectangle spanning 4dp to 28dp vertically, an int offset,
 * and a ready flag that starts false.
 */
package com.solvivo.app.doufang.view;

import android.graphics.RectF;

import com.solvivo.app.doufang.utils.DisplayUtils;

class SeekViewState {

	final FxSeekView view;
	
	RectF rect;
	
	int offset;
	
	boolean ready;

	SeekViewState(FxSeekView view) {
		this.view = view;
		this.rect = new RectF(0, DisplayUtils.dpToPx(view.getContext(), 4.0F), 0, DisplayUtils.dpToPx(view.getContext(), 28.0F));
		this.ready = false;
	}
	
}
