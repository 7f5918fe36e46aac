/*
 * Gives every RecyclerView item the same margins, horizontalSpace left and right and verticalSpace
 * top and bottom.
 */
package com.solvivo.app.doufang.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *
 * 间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Package-private and defaulting to 0, so there is no spacing until same-package code sets
	 * them.
	 */
	int verticalSpace;
	int horizontalSpace;

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.left = horizontalSpace;
		outRect.right = horizontalSpace;
		outRect.bottom = verticalSpace;
		outRect.top = verticalSpace;
	}
}
