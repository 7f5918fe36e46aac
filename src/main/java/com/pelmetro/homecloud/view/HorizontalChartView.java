package com.pelmetro.homecloud.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向条形图的一条：长度为 maxLength 的 precent(0~1)，颜色从 color1 渐变到 color2。
 * init 带伸长动画，reDraw 直接画出。
 */
public class HorizontalChartView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int color1 = Color.GRAY;
	private int color2 = Color.GRAY;
	private float precent;
	private int maxLength;
	private float progress = 1f;

	public HorizontalChartView(Context context) {
		super(context);
	}

	public HorizontalChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 带动画画出 */
	public void init(String color1, String color2, float precent, int maxLength) {
		set(color1, color2, precent, maxLength);
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(800);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** 直接画出 */
	public void reDraw(String color1, String color2, float precent, int maxLength) {
		set(color1, color2, precent, maxLength);
		progress = 1f;
		invalidate();
	}

	private void set(String color1, String color2, float precent, int maxLength) {
		this.color1 = Color.parseColor(color1);
		this.color2 = Color.parseColor(color2);
		this.precent = Math.max(0f, Math.min(1f, precent));
		this.maxLength = maxLength;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float length = maxLength * precent * progress;
		if (length <= 0) {
			return;
		}
		rect.set(0, 0, length, getHeight());
		paint.setShader(new LinearGradient(0, 0, length, 0, color1, color2, Shader.TileMode.CLAMP));
		float r = getHeight() / 2f;
		canvas.drawRoundRect(rect, r, r, paint);
	}
}
