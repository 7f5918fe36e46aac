package com.solvivo.jc.widget.recycleView;

import android.view.View;

/** JRecyclerView 列表项的点击 */
public interface OnItemClickListener {
	void onItemClick(RecyclerViewHolder holder, View v, int position);
}
