/*
 * Contract for items in the forwarded-message list: build the view, bind one message and give the
 * layout resource id.
 */
package com.calderel.zxchatz.command.transmorelistitem;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * 聊天消息基类View
 *
 */
public abstract class BaseChatTransMoreItemView {

	/**
	 * 初始化View
	 */
	public abstract void initView();
	/**
	 * 填充数据
	 */
	public abstract void initData(TelviVel chat);
	
	public abstract int getLayoutResource();
}
