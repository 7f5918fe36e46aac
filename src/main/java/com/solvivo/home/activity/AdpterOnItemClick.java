/*
 * Callback for an item click that carries two position indices.
 */
package com.solvivo.home.activity;

interface AdpterOnItemClick {
	public void onAdpterClick(int position, int position2);
}
