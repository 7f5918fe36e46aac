/*
 * Holds one mutable static string, imusername, shared by every reader in the process.
 */
package com.solvivo.chat.comment.bean;

public class ChatOptionts {
	public static String imusername = "";
}
