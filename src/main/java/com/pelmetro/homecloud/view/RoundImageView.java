package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按 rectAdius 半径裁出圆角再画
 */
public class RoundImageView extends ImageView {
	private float rectAdius = 0;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 圆角半径(px) */
	public void setRectAdius(float rectAdius) {
		this.rectAdius = rectAdius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rectAdius > 0) {
			path.reset();
			rect.set(0, 0, getWidth(), getHeight());
			path.addRoundRect(rect, rectAdius, rectAdius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
