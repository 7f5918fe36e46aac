package com.calderel.telvivel.interfaces;

/**
 * The result of a chat file upload or download: the server's answer (upload) or the local path
 * (download), and whether it worked.
 */
public interface FileBackDataI {
	void onPostBack(String result, boolean isSuccess);
}
