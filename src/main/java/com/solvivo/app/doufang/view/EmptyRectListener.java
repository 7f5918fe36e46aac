/*
 * A RectListener whose onRectChanged ignores every rectangle; it only keeps a reference to its
 * owning LazyZoomImageView.
 */
package com.solvivo.app.doufang.view;

import android.graphics.RectF;

class EmptyRectListener implements RectListener {
	
	final LazyZoomImageView owner;
	
	EmptyRectListener(LazyZoomImageView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onRectChanged(RectF rect) { 
	}
}
