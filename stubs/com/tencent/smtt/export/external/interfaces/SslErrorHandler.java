// Stand-in for the Tencent X5 (TBS) WebView SDK: goes on or stops after a certificate error, handed on to android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public class SslErrorHandler {

	private final android.webkit.SslErrorHandler handler;

	public SslErrorHandler(android.webkit.SslErrorHandler handler) {
		this.handler = handler;
	}

	public void proceed() {
		handler.proceed();
	}

	public void cancel() {
		handler.cancel();
	}
}
