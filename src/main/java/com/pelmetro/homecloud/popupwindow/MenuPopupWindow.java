/*
 * A bottom-anchored menu with two buttons that shows itself as soon as it is constructed, sliding
 * in with popupAnimation over the activity's decor view. The context must be an Activity because
 * of the casts. setListerner must be called afterwards to wire both buttons to one shared
 * listener.
 */
package com.pelmetro.homecloud.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.Utils;

public class MenuPopupWindow extends PopupWindow {

	private View view;

	public MenuPopupWindow(Context context) {
		((Activity) context).getWindowManager();
		LayoutInflater inflater = LayoutInflater.from(context);
		
		view = inflater.inflate(R.layout.fragment_setting_foot_menu, null);

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		// The height is fixed from Utils.dip2px(context, 170), while the width fills the screen.
		setHeight(Utils.dip2px(context, 170));

		ColorDrawable dw = new ColorDrawable(0x70000000);
		// 设置背景颜色
		this.setBackgroundDrawable(dw);
		// 设置点击框外可取消
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popupAnimation);

		showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void setListerner(View.OnClickListener listerner) {

		view.findViewById(R.id.btn_sureUnload).setOnClickListener(listerner);
		view.findViewById(R.id.btn_cancel).setOnClickListener(listerner);

	}
}
