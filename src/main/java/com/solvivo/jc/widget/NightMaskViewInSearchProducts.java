package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** 弹出选择框时盖在页面上的半透明暗色遮罩 */
public class NightMaskViewInSearchProducts extends View {

	public NightMaskViewInSearchProducts(Context context) {
		this(context, null);
	}

	public NightMaskViewInSearchProducts(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.parseColor("#80000000"));
		setClickable(true);
	}
}
