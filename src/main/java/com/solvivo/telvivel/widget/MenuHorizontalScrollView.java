package com.solvivo.telvivel.widget;

/**
 * Settings of the chat's sliding menu.
 */
public class MenuHorizontalScrollView {
	/** Width the menu leaves visible, set by the screen from its width. */
	public static int ENLARGE_WIDTH = 0;
}
