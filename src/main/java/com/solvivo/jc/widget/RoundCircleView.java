package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 圆环进度: 底圈(ringColor) 上画 angle 度的进度弧(progressRoudColor) */
public class RoundCircleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float angle;
	private float progressStrokeWidth = 10f;
	private int progressColor = Color.BLUE;
	private int ringColor = Color.parseColor("#e5e5e5");
	private float ringStrokeWidth = 10f;

	public RoundCircleView(Context context) {
		super(context);
	}

	public RoundCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	public void setProgressRoudStrokeWidth(float width) {
		this.progressStrokeWidth = width;
		invalidate();
	}

	public void setProgressRoudColor(int color) {
		this.progressColor = color;
		invalidate();
	}

	public void setRingColor(int color) {
		this.ringColor = color;
		invalidate();
	}

	public void setRingStrokeWidth(float width) {
		this.ringStrokeWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = Math.max(progressStrokeWidth, ringStrokeWidth) / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ringColor);
		paint.setStrokeWidth(ringStrokeWidth);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(progressColor);
		paint.setStrokeWidth(progressStrokeWidth);
		canvas.drawArc(oval, -90, angle, false, paint);
	}
}
