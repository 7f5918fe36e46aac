package com.solvivo.callback;

/**
 * Result of a file upload or download: the returned data (server answer or local path), whether it
 * worked, and the object the caller passed along.
 */
public interface PostBackCallback {
	void onPostBack(String data, boolean isSuccess, Object object);
}
