/*
 * Scrolls a LoopView step by step until a target item is reached, then cancels its Timer and posts
 * message 2000 for selection; each step posts 1000 to redraw.
 */
package com.pelmetro.homecloud.view.zxbwheel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Time Task, for Smooth Scroller(流畅的滚动)
 */
final class MyTimerTask extends TimerTask
{
	final LoopView loopView;
	
	float remainingDistance;
	
	final int targetIndex;
	float velocity;
	final Timer timer;

	MyTimerTask(LoopView loopview, int targetIndex,Timer timer)
	{
		this.loopView = loopview;
		this.targetIndex = targetIndex;
		this.timer = timer;
		this.remainingDistance = Integer.MAX_VALUE;
		this.velocity = 0.0F;
	}

	@Override
	public final void run()
	{
		// Integer.MAX_VALUE marks the first run, so the distance is worked out once, from the
		// selection at that moment times line spacing and text height.
		if (this.remainingDistance == Integer.MAX_VALUE)
		{
			this.remainingDistance = ((this.targetIndex - LoopView.getSelectedIndex(this.loopView)) * this.loopView.lineSpacingMultiplier * this.loopView.maxTextHeight);
			if (this.targetIndex > LoopView.getSelectedIndex(this.loopView))
				this.velocity = -1000.0F;
			else
				this.velocity = 1000.0F;
		}
		if (Math.abs(this.remainingDistance) < 1.0F)
		{
			this.timer.cancel();
			this.loopView.handler.sendEmptyMessage(2000);
		}
		else
		{
			// Each tick moves 10 pixels toward the target, and the last step is clamped to what
			// remains: a distance of 25 goes as 10, 10, then 5.
			int i = (int)(10.0F * this.velocity / 1000.0F );
			if (Math.abs(this.remainingDistance) < Math.abs(i))
				i = (int)-this.remainingDistance;
			this.loopView.totalScrollY -= i;
			this.remainingDistance += i;
			this.loopView.handler.sendEmptyMessage(1000);
		}
	}
}
