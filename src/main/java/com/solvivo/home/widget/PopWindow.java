/*
 * Bottom-animated popup for a voice-input prompt. Its left image, right image and hint text are
 * held in static fields, so the static changeImg methods can switch the prompt state without a
 * reference to the window. Each construction overwrites those fields. The static methods therefore
 * act on the most recently built PopWindow, and one must exist before they are called.
 */
package com.solvivo.home.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;

public class PopWindow extends PopupWindow
{
	private View mMenuView;
	public static ImageView im_right;
	public static ImageView im_left;
	public static TextView tv_tishi;
	public static AnimationDrawable animationDrawable;

	public PopWindow(Activity context, View.OnClickListener itemsOnClick, int width, int height)
	{

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.call_agent_center_pop, null);
		

		im_left = (ImageView) mMenuView.findViewById(R.id.im_left);
		im_right = (ImageView) mMenuView.findViewById(R.id.im_right);
		im_right.setImageResource(R.drawable.switchimage);
		tv_tishi = (TextView) mMenuView.findViewById(R.id.tv_tishi);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(height);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * The cast holds only while switchimage, which the constructor sets on im_right, is an
	 * animation drawable.
	 */
	public static void changVoice(int voice)
	{
		animationDrawable = (AnimationDrawable) im_right.getDrawable();
	}
	/**
	 * Error state for a recording that is too short: the error image, the right image hidden, and
	 * a matching hint.
	 */
	public static void changeImg()
	{
		im_left.setBackgroundResource(R.drawable.res_time_err);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间过短");
	}
	/**
	 * Recording state: the speaking image, the right image shown, and a hint telling the user to
	 * slide up to cancel sending.
	 */
	public static void changeImg1()
	{
		im_left.setBackgroundResource(R.drawable.res_pop_say);
		im_right.setVisibility(View.VISIBLE);
		tv_tishi.setText("手指上滑 取消发送");
	}
	/**
	 * Cancel state after sliding up: the hint says that releasing the finger cancels sending.
	 */
	public static void changeImg2()
	{
		im_left.setBackgroundResource(R.drawable.res_say_cancle);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("松开手指 取消发送");
	}

	/**
	 * Same images as changeImg, but the hint reports that the recording time ran out.
	 */
	public static void changeImg3()
	{
		im_left.setBackgroundResource(R.drawable.res_time_err);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间超时");
	}
}
