package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 项目首页(ProjectHomeActivity)的圆环进度: 白环画 percentWhite, 彩环画 progress(0..100),
 * 中间写 percent 的百分数。setProgress 在后台线程里一步步调用, 所以用 postInvalidate。
 */
public class HomeRoundBar extends View {

	private float textSize = 30;
	private float roundWidth = 8;
	private float progress, percent, percentWhite;
	private boolean showText = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HomeRoundBar(Context context) {
		super(context);
	}

	public HomeRoundBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public synchronized void setProgress(float progress, float percent, float percentWhite, boolean showText) {
		this.progress = Math.min(progress, 100);
		this.percent = percent;
		this.percentWhite = Math.min(percentWhite, 100);
		this.showText = showText;
		postInvalidate();
	}

	public synchronized float getProgress() {
		return progress;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight()) - roundWidth;
		if (size <= 0) {
			return;
		}
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		RectF oval = new RectF(left, top, left + size, top + size);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(Color.parseColor("#33ffffff"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		canvas.drawArc(oval, -90, 360 * percentWhite / 100, false, paint);
		paint.setColor(Color.parseColor("#26cdf1"));
		canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
		if (showText) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			canvas.drawText((int) percent + "%", oval.centerX(), oval.centerY() + textSize / 3, paint);
		}
	}
}
