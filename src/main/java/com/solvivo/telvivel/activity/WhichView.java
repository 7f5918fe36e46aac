/*
 * Declares two constants, ANIMATION_v and ANIMATION_G, as a fixed choice.
 */
package com.solvivo.telvivel.activity;

enum WhichView {
	ANIMATION_v, ANIMATION_G
}
