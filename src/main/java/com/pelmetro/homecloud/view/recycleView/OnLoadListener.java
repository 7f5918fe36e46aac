/*
 * No-argument callback for loading more items, passing nothing and returning nothing.
 */
package com.pelmetro.homecloud.view.recycleView;

public interface OnLoadListener {
	void loadMore();
}
