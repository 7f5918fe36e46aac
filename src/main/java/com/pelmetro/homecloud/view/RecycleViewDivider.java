package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 的分割线：方向、线宽(px)与颜色
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mOrientation;
	private final int mDividerHeight;

	public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
		mOrientation = orientation;
		mDividerHeight = dividerHeight;
		mPaint.setColor(dividerColor);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, mDividerHeight);
		} else {
			outRect.set(0, 0, mDividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (mOrientation == LinearLayoutManager.VERTICAL) {
				int top = child.getBottom();
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + mDividerHeight, mPaint);
			} else {
				int left = child.getRight();
				c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight,
						parent.getHeight() - parent.getPaddingBottom(), mPaint);
			}
		}
	}
}
