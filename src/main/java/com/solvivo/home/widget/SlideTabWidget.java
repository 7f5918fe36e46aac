/*
 * Horizontal tab strip whose children act as tabs, with a highlight bar that slides to the
 * selected tab. Clicks, D-pad left and right, setFocus, setSelect and switchItem all end in
 * requestFocus. That method records the index, notifies the ISwitchTabItemCB callback, and starts
 * a Handler loop that moves lightRect toward targetRect by one step per message. onDraw paints the
 * bar at lightRect, and the selected index is static, so every instance shares it.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * TabWidget that implements slide effects.
 */
public class SlideTabWidget extends LinearLayout {
	/**
	 * Every SlideTabWidget in the process reads and writes this single index, and onLayout
	 * reapplies it on each layout pass.
	 */
	private static int indexFocus = 0;

	public SlideTabWidget(Context context) {
		this(context, null);
	}

	public SlideTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	ISwitchTabItemCB switchTabCallback;

	public void setSwitchTabCallback(ISwitchTabItemCB switchTab) {
		switchTabCallback = switchTab;
	}

	View.OnClickListener childClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click on the tab that is already selected does nothing.
			if (indexFocus != indexOfChild(v))
				requestFocus(v, focusedView);
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Listeners are attached again on every layout pass, so children added later also become
		// clickable tabs.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(childClick);
		}
		setFocus(indexFocus);
		getChildAt(indexFocus).setSelected(true);
		getChildAt(indexFocus).setClickable(true);
		getChildAt(indexFocus).setFocusable(true);
	}

	public void setFocus(int index) {
		View v = getChildAt(index);
		requestFocus(v, focusedView);
	}
	
	public void setSelect(int index){
		if(indexFocus!=index)
		{
		View v = getChildAt(index);
		requestFocus(v, focusedView);
		}
	}

	public void switchItem(boolean bincrease) {
		int count = getChildCount();
		if (bincrease) {
			// The index wraps around: with 3 tabs, increasing from 2 gives 0, and decreasing from
			// 0 gives 2.
			indexFocus = ++indexFocus >= count ? 0 : indexFocus;
		} else {
			indexFocus = --indexFocus < 0 ? count - 1 : indexFocus;
		}
		requestFocus(getChildAt(indexFocus), focusedView);
	}

	Paint paint = new Paint();
	ColorDrawable drawable;
	View focusedView;
	Rect targetRect = new Rect();	// current position of target slide
	Rect lightRect = new Rect();
	float delta;
	Drawable selectBarSelected;
	public void requestFocus(View child, View focused) {
		if (child != null) {
			indexFocus = indexOfChild(child);
			if (switchTabCallback != null)
				switchTabCallback.onTabItemChanged(indexFocus);
			child.getHitRect(targetRect);
			targetRect.intersect(0, 0, 0, 2);
			// The first request has no earlier bar position, so the bar jumps straight to the
			// target without animating.
			if (lightRect.isEmpty()) {
				lightRect.set(targetRect.left, targetRect.top,
					targetRect.right, targetRect.bottom);
				child.setSelected(true);
			}
			else if ((targetRect.left != lightRect.left)
			|| (targetRect.right != lightRect.right)) {
				// animate the bar towards the target in steps of a tenth of the distance
				delta = (targetRect.left - lightRect.left) / 10;
				handle.sendEmptyMessage(0);
			}
		}
		// The previously focused tab is deselected before the new child takes its place.
		if (focusedView != null)
			focusedView.setSelected(false);
		focusedView = child;
	}

	public interface ISwitchTabItemCB {
		public void onTabItemChanged(int index);
	}

	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SlideTabWidget.this.invalidate();

			synchronized (handle) {
				lightRect.left += delta;
				lightRect.right += delta;
			}

			// Example: with the target left at 200, the bar left at 0 and delta 20, the bar moves
			// to 20, 40 and so on up to 200. When less than one step remains, it snaps exactly
			// onto the target and the tab is marked selected.
			if ((targetRect.left - lightRect.left) / delta >= 1.0F)
				handle.sendEmptyMessage(0);
			else {
				lightRect.set(targetRect.left, targetRect.top,
					targetRect.right, targetRect.bottom);
				focusedView.setSelected(true);
			}
	    }
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (hasFocus()) {

			selectBarSelected.setBounds(lightRect);
			selectBarSelected.draw(canvas);
		}
		else{
			selectBarSelected.setBounds(lightRect);
			selectBarSelected.draw(canvas);
		}
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			switchItem(false);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			switchItem(true);
			break;
		default:
			break;
		}
		// After switching tabs, the key still goes on to LinearLayout's own handling.
		return super.onKeyUp(keyCode, event);
	}
}
