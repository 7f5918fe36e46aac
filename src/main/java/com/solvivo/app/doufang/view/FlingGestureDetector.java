/*
 * Base class for touch handlers that turn MotionEvents into GestureCallback calls. create() picks
 * a subclass by API level and stores the callback in the listener field, which the subclasses
 * call. Every touch event should be passed to onTouchEvent.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

public abstract class FlingGestureDetector {

	GestureCallback listener;

	public static FlingGestureDetector create(Context context,
			GestureCallback l) {
		FlingGestureDetector fgd;
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.ECLAIR)
			fgd = new SingleTouchGestureHandler(context);
		else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			fgd = new MultiTouchGestureHandler(context);
		} else
			fgd = new AdvancedGestureHandler(context);
		fgd.listener = l;
		return fgd;
	}

	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract boolean isFlinging();
}
