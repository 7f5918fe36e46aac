package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.pelmetro.homecloud.R;

/**
 * 开关按钮：点一下在开/关之间切换(CompoundButton 的选中状态)；可点，布局未给背景时画 switch_on_off_selector(至少 52x32dp)
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.switch_on_off_selector);
		}
	}
}
