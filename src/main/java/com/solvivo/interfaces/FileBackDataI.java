/*
 * Callback that reports a file operation's path, its success flag and an untyped result.
 */
package com.solvivo.interfaces;

public interface FileBackDataI {

	public void onPostBack(String filePath, boolean isSuccess, Object data);

}
