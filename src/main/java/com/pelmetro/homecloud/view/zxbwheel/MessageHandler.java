/*
 * Dispatches messages for a LoopView on the handler's thread: code 1000 redraws it, 2000 reports
 * the selected item, and 3000 starts a smooth scroll.
 */
package com.pelmetro.homecloud.view.zxbwheel;

import android.os.Handler;
import android.os.Message;

/**
 * LoopViewHandler
 */
final class MessageHandler extends Handler
{
	final LoopView loopView;
	
	MessageHandler(LoopView loopview)
	{
		this.loopView = loopview;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		//重绘
		if (msg.what == 1000)
		{
			this.loopView.invalidate();
		}
		if (msg.what == 2000)
			LoopView.onItemSelected(this.loopView);
		else if (msg.what == 3000)
			this.loopView.smoothScroll();
		super.handleMessage(msg);
	}
}
