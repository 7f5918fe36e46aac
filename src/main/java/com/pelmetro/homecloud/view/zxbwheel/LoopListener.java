/*
 * Callback through which a LoopView reports the index of the newly selected item.
 */
package com.pelmetro.homecloud.view.zxbwheel;

/**
 * Loop listener interface.
 */
public interface LoopListener {
	public void onItemSelect(LoopView loopView,int item);
}
