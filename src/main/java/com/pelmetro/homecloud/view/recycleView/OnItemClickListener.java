/*
 * Click callback given the row's holder, its item view and its index.
 */
package com.pelmetro.homecloud.view.recycleView;

import android.view.View;

public interface OnItemClickListener {
	void onItemClick(RecyclerHolder holder, View itemView, int index);
}
