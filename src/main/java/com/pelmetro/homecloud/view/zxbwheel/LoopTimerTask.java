/*
 * Runs a fling on a LoopView as a Timer task. Each run moves the wheel's scroll offset by a step
 * taken from a velocity that shrinks by 20 on every tick, and asks the view's handler for a
 * redraw. When the velocity falls to 20 or less in magnitude, the task cancels its timer and sends
 * the view a final message.
 */
package com.pelmetro.homecloud.view.zxbwheel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loop view timer task
 */
final class LoopTimerTask extends TimerTask {
    /**
     * Current speed, decayed by 20 per run; the constructor sets it to a marker value so the first
     * run can seed it.
     */
    float velocity;
    final LoopView loopView;
    final float initialVelocity;
    final Timer timer;

    LoopTimerTask(LoopView loopview, float velocity, Timer timer) {
        this.loopView = loopview;
        this.initialVelocity = velocity;
        this.timer = timer;
        // marks the velocity as not yet initialized
        this.velocity = 2.147484E09F;
    }

    @Override
    public final void run() {
        // On the first run the speed is clamped to ±2000, e.g. -3500 becomes -2000.
        if(this.velocity == 2.147484E09F)
        {
            if(Math.abs(this.initialVelocity) > 2000.0F)
            {
                if(this.initialVelocity > 0.0F)
                    this.velocity = 2000.0F;
                else
                    this.velocity = -2000.0F;
            } else
            {
                this.velocity = this.initialVelocity;
            }
        }
        if(Math.abs(this.velocity) >=0.0F && Math.abs(this.velocity) <= 20F)
        {
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // Each run moves velocity/100 pixels, e.g. 2000 moves 20 pixels and 40 moves 0 after
        // truncation.
        int i = (int)((this.velocity * 10F) / 1000F);
        this.loopView.totalScrollY = this.loopView.totalScrollY - i;
		if(!loopView.isLoop){
			// Without looping, the offset is clamped between item 0 and the last item, relative to
			// the wheel's selected position: with 12 items, position 3 and a row height of 40, the
			// range is -120 to 320.
			if(loopView.totalScrollY<=(int)(-loopView.positon*(loopView.lineSpacing*loopView.textHeight)))
			{
				// Setting ±40 at a bound makes the speed decay to ±20 on this run, so the next run
				// stops the fling.
				velocity=40;
				loopView.totalScrollY=(int)(-loopView.positon*(loopView.lineSpacing*loopView.textHeight));
			}
			else if(loopView.totalScrollY>=((int)((loopView.arrayList.size()-1-loopView.positon)*(loopView.lineSpacing*loopView.textHeight))) )
			{
				loopView.totalScrollY=(int)((loopView.arrayList.size()-1-loopView.positon)*(loopView.lineSpacing*loopView.textHeight));
				velocity=-40;
			}
		}
        if(this.velocity < 0.0F)
            this.velocity = this.velocity + 20F;
        else
            this.velocity = this.velocity - 20F;
        this.loopView.handler.sendEmptyMessage(1000);
    }
}
