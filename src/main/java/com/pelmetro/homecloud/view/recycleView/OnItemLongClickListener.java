/*
 * Long-click callback given the row's holder, item view and index, returning a boolean.
 */
package com.pelmetro.homecloud.view.recycleView;

import android.view.View;

public interface OnItemLongClickListener {
	boolean onItemLongClick(RecyclerHolder holder, View itemView, int index);
}
