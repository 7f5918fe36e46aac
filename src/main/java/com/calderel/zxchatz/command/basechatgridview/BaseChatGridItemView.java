package com.calderel.zxchatz.command.basechatgridview;

import android.content.Context;
import android.widget.LinearLayout;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * A cell of the chat screen's "more" panel (picture, video, location, ...): built by initView,
 * filled by initData.
 */
public abstract class BaseChatGridItemView extends LinearLayout {

	protected Context mContext;

	public BaseChatGridItemView(Context context) {
		super(context);
		this.mContext = context;
	}

	public abstract void initView();

	public abstract void initData(TelviVel chat, int position);
}
