package com.calderel.telvivel.chatmanager;

/**
 * Base64 of the chat (the standard alphabet, as the server sends it).
 */
public class Base64 {

	/** The bytes of a Base64 text; line breaks and padding are allowed. */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
