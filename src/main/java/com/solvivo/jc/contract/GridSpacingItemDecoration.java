package com.solvivo.jc.contract;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的间距(像素): 每项四周留出间距的一半
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public GridSpacingItemDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int half = spacing / 2;
		outRect.set(half, half, half, half);
	}
}
