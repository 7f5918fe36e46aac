/*
 * Single-method callback that receives the RecyclerHolder of the row concerned.
 */
package com.pelmetro.homecloud.view.recycleView;

public interface OnItemTouchToMove {
	void itemTouchToMove(RecyclerHolder holder);
	
}
