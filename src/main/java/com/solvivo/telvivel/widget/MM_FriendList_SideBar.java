package com.solvivo.telvivel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Letter index bar (A-Z and #) beside a list: touching a letter scrolls the list to that letter's
 * first row, as the list's SectionIndexer adapter gives it (the letter's character code as section).
 */
public class MM_FriendList_SideBar extends View {

	private static final String[] LETTERS = MM_FriendList_SideBar_V2.LETTERS;
	private ListView list;
	private int size;
	private final Paint paint = new Paint();

	public MM_FriendList_SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	/** Height the bar draws its letters in. */
	public void setSize(int size) {
		this.size = size;
		invalidate();
	}

	private int barHeight() {
		return size > 0 ? Math.min(size, getHeight() > 0 ? getHeight() : size) : getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = barHeight();
		if (h <= 0)
			return;
		float single = h / (float) LETTERS.length;
		paint.setTextSize(Math.max(10f, single * 0.7f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f - paint.measureText(LETTERS[i]) / 2f, single * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = barHeight();
		if (h <= 0 || list == null)
			return true;
		int index = (int) (event.getY() / h * LETTERS.length);
		if (index < 0 || index >= LETTERS.length)
			return true;
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index].charAt(0));
			if (position >= 0)
				list.setSelection(position);
		}
		return true;
	}
}
