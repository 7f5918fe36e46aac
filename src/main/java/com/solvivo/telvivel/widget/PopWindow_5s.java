/*
 * Popup of the given size with a transparent background that inflates the _5s layout and uses the
 * bottom animation style. Unlike PopWindow, it never calls setFocusable, so it keeps the default.
 */
package com.solvivo.telvivel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;

public class PopWindow_5s extends PopupWindow{
	
	private View mMenuView;
	public TextView tv_last_time;
	public static ImageView im_right;
    public static   ImageView im_left;
    public PopWindow_5s(Activity context, View.OnClickListener itemsOnClick, int width, int height){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.telvivel_call_agent_center_pop_5s, null);
		
		// tv_last_time, found under the id tv_last_5s, is the only view this constructor looks up,
		// and it is public, so holders of the popup can change its text.
		tv_last_time=(TextView)mMenuView.findViewById(R.id.tv_last_5s);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(width);
		//设置弹出窗体的高
		this.setHeight(height);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.telvivel_AnimBottom);
		//实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
