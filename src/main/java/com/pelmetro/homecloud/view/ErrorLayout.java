package com.pelmetro.homecloud.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 内容区上的错误/无数据提示：加在内容布局的父布局里，显示时盖住内容。
 */
public class ErrorLayout {
	private LinearLayout layout;
	private ImageView iv_tip;
	private TextView tv_tip;
	private View contentView;

	/**
	 * @param contentView 被提示盖住的内容布局
	 * @param imageRes 提示图片，-1 为不显示图片
	 */
	public ErrorLayout(Context context, View contentView, int imageRes) {
		this.contentView = contentView;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		iv_tip = new ImageView(context);
		if (imageRes > 0) {
			iv_tip.setImageResource(imageRes);
		} else {
			iv_tip.setVisibility(View.GONE);
		}
		layout.addView(iv_tip);
		tv_tip = new TextView(context);
		tv_tip.setGravity(Gravity.CENTER);
		layout.addView(tv_tip);
		layout.setVisibility(View.GONE);
		if (contentView != null && contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).addView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** 显示提示并盖住内容 */
	public void showError(String tip) {
		tv_tip.setText(tip);
		layout.setVisibility(View.VISIBLE);
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
	}

	/** 隐藏提示，显示内容 */
	public void hideError() {
		layout.setVisibility(View.GONE);
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		layout.setOnClickListener(listener);
	}
}
