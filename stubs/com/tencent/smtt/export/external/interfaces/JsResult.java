// Stand-in for the Tencent X5 (TBS) WebView SDK: the answer to a JavaScript alert or confirm, handed on to android.webkit.JsResult.
package com.tencent.smtt.export.external.interfaces;

public class JsResult {

	private final android.webkit.JsResult result;

	public JsResult(android.webkit.JsResult result) {
		this.result = result;
	}

	public void confirm() {
		result.confirm();
	}

	public void cancel() {
		result.cancel();
	}
}
