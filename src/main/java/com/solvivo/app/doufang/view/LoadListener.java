/*
 * No-argument callback used to signal a load event to its listener.
 */
package com.solvivo.app.doufang.view;

public interface LoadListener {

	void onLoad();
	
}
