// Stand-in for afinal (net.tsz.afinal): the handle of a running FinalHttp request; stop() cancels it and drops its callbacks.
package net.tsz.afinal.http;

import okhttp3.Call;

public class HttpHandler<T> {

	private volatile boolean stopped;
	private volatile Call call;

	/** Set by FinalHttp when the request is sent. */
	public void setCall(Call call) {
		this.call = call;
		if (stopped) {
			call.cancel();
		}
	}

	/** Cancels the request; no callback is called after this. */
	public void stop() {
		stopped = true;
		Call c = call;
		if (c != null) {
			c.cancel();
		}
	}

	public boolean isStop() {
		return stopped;
	}
}
