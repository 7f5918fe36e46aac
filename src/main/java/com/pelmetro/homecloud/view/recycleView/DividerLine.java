package com.pelmetro.homecloud.view.recycleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖向列表的横分割线：size(dp，0 为1px)与颜色
 */
public class DividerLine extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;

	public DividerLine(int sizeDp, int color, Context context) {
		size = sizeDp <= 0 ? 1 : (int) (sizeDp * context.getResources().getDisplayMetrics().density);
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, size);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
					child.getBottom() + size, paint);
		}
	}
}
