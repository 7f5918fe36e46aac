package com.solvivo.jc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 量好尺寸后把宽高告诉 OnMeasureListener 的 ImageView (相册格子按它解码) */
public class MyImageView extends ImageView {

	public interface OnMeasureListener {
		void onMeasure(int width, int height);
	}

	private OnMeasureListener onMeasureListener;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener listener) {
		this.onMeasureListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null) {
			onMeasureListener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
