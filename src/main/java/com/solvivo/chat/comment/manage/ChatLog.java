/*
 * Logging entry points at four levels whose bodies are empty, so every call has no effect.
 */
package com.solvivo.chat.comment.manage;

import com.solvivo.chat.comment.ChatConstants;

public class ChatLog implements ChatConstants {
	private static final String key = "chat_log";

	public static void w(String value) {
	}

	public static void e(String value) {
	}

	public static void i(String value) {
	}

	public static void d(String value) {
	}
}
