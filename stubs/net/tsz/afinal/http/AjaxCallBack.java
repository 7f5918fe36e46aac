// Stand-in for afinal (net.tsz.afinal): the callback FinalHttp calls on the main thread as a request starts, loads, succeeds or fails.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	/** Called before the request is sent. */
	public void onStart() {
	}

	/** Called while the body is read: count is the total length (-1 if unknown), current the bytes read. */
	public void onLoading(long count, long current) {
	}

	/** Called with the result: the body as a String, or the File a download wrote. */
	public void onSuccess(T t) {
	}

	/** Called when the request fails: errorNo is the HTTP status (0 when no answer came), strMsg the reason. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
