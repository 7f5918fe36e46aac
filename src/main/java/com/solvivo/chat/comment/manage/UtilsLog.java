/*
 * Keyed logging entry points at four levels; each body is empty, so calls have no effect.
 */
package com.solvivo.chat.comment.manage;

import com.solvivo.chat.comment.ChatConstants;

public class UtilsLog implements ChatConstants {

	public static void w(String key, String value) {
	}

	public static void e(String key, String value) {
	}

	public static void i(String key, String value) {
	}

	public static void d(String key, String value) {
	}
}
