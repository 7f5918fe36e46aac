/*
 * Popup with a transparent background that slides in from the bottom, built from the
 * call_agent_center_pop_5s layout and sized by the caller's width and height. The tv_last_time
 * field is public so that the owner can change the text of the tv_last_5s view while the popup is
 * shown.
 */
package com.solvivo.home.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;

public class PopWindow_5s extends PopupWindow
{
	private View mMenuView;
	public static ImageView im_right;
	public static ImageView im_left;
	public TextView tv_last_time;

	public PopWindow_5s(Activity context, View.OnClickListener itemsOnClick, int width, int height)
	{

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.call_agent_center_pop_5s, null);
		tv_last_time = (TextView) mMenuView.findViewById(R.id.tv_last_5s);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(height);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
