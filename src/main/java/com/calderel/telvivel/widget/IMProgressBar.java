package com.calderel.telvivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The small spinner beside a message that is still being sent.
 */
public class IMProgressBar extends ProgressBar {

	public IMProgressBar(Context context) {
		super(context);
	}

	public IMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
