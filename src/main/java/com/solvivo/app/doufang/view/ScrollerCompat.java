/*
 * Picks a fling scroller by platform level: below Gingerbread, create returns a ScrollerImpl,
 * otherwise an OverScrollerImpl. Callers drive either one through the same abstract fling, finish
 * and position methods.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.os.Build;

public abstract class ScrollerCompat extends Object {

	public static ScrollerCompat create(Context context) {
		int version = Build.VERSION.SDK_INT;
		
		if (version < Build.VERSION_CODES.GINGERBREAD) {
			return new ScrollerImpl(context);
		}
		
		return new OverScrollerImpl(context);
	}
	
	public abstract void fling(int startX, int startY, int velX, int velY,  
			int minX, int maxX, int minY, int maxY, int fuzzyX, int fuzzyY);

	public abstract void forceFinished(boolean finished);
	
	public abstract boolean isFinished();
	
	public abstract int getCurrX();
	
	public abstract int getCurrY();
}
