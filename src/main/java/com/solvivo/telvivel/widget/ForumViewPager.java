/*
 * A ViewPager whose touch handlers catch IllegalArgumentException thrown by the ViewPager
 * implementation, print it and return false, so the event is neither intercepted nor consumed and
 * the view does not crash.
 */
package com.solvivo.telvivel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ForumViewPager extends ViewPager {
	public ForumViewPager(Context context) {
		super(context);
	}

	public ForumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b = false;
		try {
			b = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean b = false;
		try {
			b = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}
}
