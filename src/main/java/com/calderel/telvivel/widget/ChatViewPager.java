package com.calderel.telvivel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calderel.telvivel.comment.ChatConstants;

/**
 * The chat tab's pages: changed by the tab buttons; swiping only while ChatConstants.isCanScroll.
 */
public class ChatViewPager extends ViewPager {

	public ChatViewPager(Context context) {
		super(context);
	}

	public ChatViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ChatConstants.isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return ChatConstants.isCanScroll && super.onTouchEvent(ev);
	}
}
