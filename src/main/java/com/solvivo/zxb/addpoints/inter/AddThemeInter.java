/*
 * Callback that adds a theme at a float x, y position.
 */
package com.solvivo.zxb.addpoints.inter;

public interface AddThemeInter {
	public void addTheme(float x, float y);
}
