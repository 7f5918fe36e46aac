package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图(环形): 首页(HomeActivity)的终端分布和用户偏好图。按权重分扇区, 中间画内圆和中心文字,
 * 扇区文字(可为 null)画在图下方。起始位置以整圈为单位(-0.25 为 12 点方向)。
 */
public class CircleView extends View {

	private float[] weights;
	private int[] colors;
	private String[] texts;
	private float startPostion;
	private int insideCircleColor = Color.WHITE;
	private String centerText;
	/** 动画进度 0..1 */
	private float sweepScale = 1f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		super(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStartPostion(float startPostion) {
		this.startPostion = startPostion;
		invalidate();
	}

	public void setWeights(float[] weights, int[] colors, String[] texts) {
		this.weights = weights;
		this.colors = colors;
		this.texts = texts;
		invalidate();
	}

	public void setInsideCircleColor(int color) {
		this.insideCircleColor = color;
		invalidate();
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
		invalidate();
	}

	/** 从 0 开始重画一圈 */
	public void start() {
		sweepScale = 0f;
		post(new Runnable() {
			@Override
			public void run() {
				sweepScale = Math.min(1f, sweepScale + 0.1f);
				invalidate();
				if (sweepScale < 1f) {
					postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int textRows = texts == null ? 0 : texts.length;
		float textSize = Math.max(12f, getWidth() / 20f);
		float size = Math.min(getWidth(), getHeight() - textRows * textSize * 1.5f);
		if (size <= 0) {
			return;
		}
		float left = (getWidth() - size) / 2;
		RectF oval = new RectF(left, 0, left + size, size);
		float total = 0;
		if (weights != null) {
			for (float w : weights) {
				total += w;
			}
		}
		paint.setStyle(Paint.Style.FILL);
		if (total > 0) {
			float angle = startPostion * 360;
			for (int i = 0; i < weights.length; i++) {
				float sweep = weights[i] / total * 360 * sweepScale;
				paint.setColor(colors[i % colors.length]);
				canvas.drawArc(oval, angle, sweep, true, paint);
				angle += sweep;
			}
		}
		paint.setColor(insideCircleColor);
		canvas.drawCircle(oval.centerX(), oval.centerY(), size / 3, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		if (centerText != null) {
			int brightness = (Color.red(insideCircleColor) * 299 + Color.green(insideCircleColor) * 587
					+ Color.blue(insideCircleColor) * 114) / 1000;
			paint.setColor(brightness > 128 ? Color.BLACK : Color.WHITE);
			canvas.drawText(centerText, oval.centerX(), oval.centerY() + textSize / 3, paint);
		}
		for (int i = 0; i < textRows; i++) {
			if (texts[i] != null) {
				paint.setColor(colors[i % colors.length]);
				canvas.drawText(texts[i], getWidth() / 2f, size + textSize * 1.5f * (i + 1), paint);
			}
		}
	}
}
