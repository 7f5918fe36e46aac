package com.calderel.telvivel.interfaces;

/**
 * A view's answer to its caller (e.g. 0 open, 1 deleted).
 */
public interface ViewCallBack {
	void viewCallBack(int action);
}
