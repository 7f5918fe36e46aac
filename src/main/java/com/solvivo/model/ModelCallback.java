package com.solvivo.model;

/**
 * What a model reports about one request: it started, it succeeded (with its result and the server's
 * message) or it failed. The caller overrides the steps it handles.
 */
public class ModelCallback {

	public void onStart() {
	}

	public void onSuccess(Object result, String errstr) {
	}

	public void onFailure() {
	}
}
