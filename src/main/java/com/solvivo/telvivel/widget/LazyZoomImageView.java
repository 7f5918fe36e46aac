package com.solvivo.telvivel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture of the album that can be zoomed and moved (ImageViewAttacher); a tap goes to the view tap listener.
 */
public class LazyZoomImageView extends ImageView {
	private final ImageViewAttacher attacher;

	public LazyZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new ImageViewAttacher(this);
	}

	public void setOnViewTapListener(ImageViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null)
			attacher.update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attacher.update();
	}
}
