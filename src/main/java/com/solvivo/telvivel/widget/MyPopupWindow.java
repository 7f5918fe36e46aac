package com.solvivo.telvivel.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Pop-up showing a layout; the subclass sets up its views in initViews.
 */
public abstract class MyPopupWindow extends PopupWindow {

	public MyPopupWindow(Activity context, int layoutId) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(layoutId, null);
		initViews(mMenuView);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public abstract void initViews(View mMenuView);
}
