/*
 * Swipe callback given the row's view holder and the swipe direction.
 */
package com.pelmetro.homecloud.view.recycleView;

import android.support.v7.widget.RecyclerView;

public interface OnItemViewSwipeListener {
	void onItemViewSwipe(RecyclerView.ViewHolder viewHolder, int direction);
}
