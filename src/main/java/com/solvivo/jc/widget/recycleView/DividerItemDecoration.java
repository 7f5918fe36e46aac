package com.solvivo.jc.widget.recycleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的分隔线(1 像素, 给定颜色); orientation 为 LinearLayoutManager.VERTICAL 时画横线, 否则画竖线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private final int orientation;
	private final Paint paint = new Paint();
	private final int size;

	public DividerItemDecoration(int orientation, int color, Context context) {
		this.orientation = orientation;
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		size = Math.max(1, (int) context.getResources().getDisplayMetrics().density / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, size, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (orientation == LinearLayoutManager.VERTICAL) {
				c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
						child.getBottom() + size, paint);
			} else {
				c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + size,
						parent.getHeight() - parent.getPaddingBottom(), paint);
			}
		}
	}
}
