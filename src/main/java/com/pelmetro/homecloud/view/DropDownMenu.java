package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉筛选菜单，与 com.solvivo.jc.widget.DropDownMenu 为同一个控件
 */
public class DropDownMenu extends com.solvivo.jc.widget.DropDownMenu {

	public DropDownMenu(Context context) {
		super(context);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
