/*
 * Reposts a runnable on a view after 1000 / 60 = 16 ms, since the division is on integers.
 */
package com.solvivo.app.doufang.view;

import android.view.View;

public class ViewPoster {
	
    public static void postFrame(View view, Runnable runnable) {
    	int poll = 1000 / 60;
    	
        view.postDelayed(runnable, poll);
    }
    
}
