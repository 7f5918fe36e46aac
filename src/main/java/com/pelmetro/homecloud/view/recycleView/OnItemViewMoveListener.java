/*
 * Move callback given the RecyclerView, the moved view holder and the target holder, returning a
 * boolean.
 */
package com.pelmetro.homecloud.view.recycleView;

import android.support.v7.widget.RecyclerView;

public interface OnItemViewMoveListener {
	boolean onItemViewMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
}
