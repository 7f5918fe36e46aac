package com.calderel.telvivel.utils;

import android.os.AsyncTask;

/**
 * An AsyncTask told as three steps: preTask on the main thread, doInBack on a worker, postTask
 * on the main thread.
 */
public abstract class MyAsynckTask extends AsyncTask<Void, Void, Void> {

	public abstract void preTask();

	public abstract void doInBack();

	public abstract void postTask();

	@Override
	protected void onPreExecute() {
		preTask();
	}

	@Override
	protected Void doInBackground(Void... params) {
		doInBack();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		postTask();
	}
}
