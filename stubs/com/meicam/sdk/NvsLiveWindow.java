// Stand-in for the Meicam (NvStreaming) video SDK: the view a timeline or camera preview is shown in; the stand-in shows nothing.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {

	/** 0 crop to fill, 1 fit inside, 2 stretch. */
	private int fillMode;

	public NvsLiveWindow(Context context) {
		super(context);
	}

	public NvsLiveWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setFillMode(int fillMode) {
		this.fillMode = fillMode;
	}

	/** The picture now shown; null, as nothing is rendered. */
	public Bitmap takeScreenshot() {
		return null;
	}
}
