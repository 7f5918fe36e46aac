package com.solvivo.home.activity;

import android.view.View;

/**
 * 项目内部使用的点击事件监听，用来处理同一控件内部条目的点击
 */
interface ClickEventListener
{
	/**
	 * v,所要处理的view实体 ，
	 * position，条目的位置
	 * type，处理的类型
	 * SideView，侧边展示的view
	 */
	void itemClickEvent(View v, int position, int type, boolean SideView);

}
