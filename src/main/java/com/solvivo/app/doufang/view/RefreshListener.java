/*
 * No-argument callback used to signal a refresh to its listener.
 */
package com.solvivo.app.doufang.view;

public interface RefreshListener {

	void onRefresh();
	
}
