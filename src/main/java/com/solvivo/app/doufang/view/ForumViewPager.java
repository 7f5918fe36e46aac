/*
 * ViewPager whose touch handling catches IllegalArgumentException thrown by the standard
 * implementation. It prints the stack trace and reports the event as not handled, instead of
 * letting the exception propagate.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 论坛ViewPager
 */
public class ForumViewPager extends ViewPager {
    public ForumViewPager(Context context) {
        super(context);
    }

    public ForumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 处理可能会出现的IllegalArgumentException异常。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean temp = true;
        try {
            // On failure false is returned, so the pager neither intercepts this event nor claims
            // it in onTouchEvent.
            temp = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            temp = false;
        }
        return temp;
    }

    /**
     * 处理可能会出现的IllegalArgumentException异常。
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean temp = true;
        try {
            temp = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            temp = false;
        }
        return temp;
    }
}
