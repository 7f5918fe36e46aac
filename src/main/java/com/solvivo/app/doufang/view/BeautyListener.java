/*
 * Single-method callback that receives a result as a String named json.
 */
package com.solvivo.app.doufang.view;

public interface BeautyListener {
	public void onResult(String json);
}
