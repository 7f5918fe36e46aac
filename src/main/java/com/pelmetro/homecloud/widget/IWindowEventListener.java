package com.pelmetro.homecloud.widget;

import android.os.Bundle;

/**
 * 窗口Change状态事件接收接口
 */
public interface IWindowEventListener {
	/**
	 * 窗口被显示
	 * 
	 * @param windowId
	 *            显示窗口的ID
	 */
	public void onWindowShow(int windowId);
	
	/**
	 * 窗口被关闭
	 * 
	 * @param windowId
	 *            关闭窗口的ID
	 * @param resultData 
	 * 			窗口关闭返回数据
	 */
	public void onWindowClosed(int windowId, Bundle resultData);
	
}
