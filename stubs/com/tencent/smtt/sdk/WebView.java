// Stand-in for the Tencent X5 (TBS) WebView SDK: the X5 WebView, here the system android.webkit.WebView with the X5 client and listener types handed on to it.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setWebViewClient(final WebViewClient client) {
		if (client == null) {
			super.setWebViewClient(new android.webkit.WebViewClient());
			return;
		}
		super.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			public void onLoadResource(android.webkit.WebView view, String url) {
				client.onLoadResource(WebView.this, url);
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
					String failingUrl) {
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler,
					android.net.http.SslError error) {
				client.onReceivedSslError(WebView.this,
						new com.tencent.smtt.export.external.interfaces.SslErrorHandler(handler),
						new com.tencent.smtt.export.external.interfaces.SslError(error));
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		if (client == null) {
			super.setWebChromeClient(null);
			return;
		}
		super.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public boolean onJsAlert(android.webkit.WebView view, String url, String message,
					android.webkit.JsResult result) {
				return client.onJsAlert(WebView.this, url, message,
						new com.tencent.smtt.export.external.interfaces.JsResult(result));
			}

			@Override
			public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
					android.webkit.JsResult result) {
				return client.onJsConfirm(WebView.this, url, message,
						new com.tencent.smtt.export.external.interfaces.JsResult(result));
			}

			@Override
			public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
					android.webkit.JsPromptResult result) {
				return client.onJsPrompt(WebView.this, url, message, defaultValue,
						new com.tencent.smtt.export.external.interfaces.JsPromptResult(result));
			}

			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}
		});
	}

	public void setDownloadListener(final DownloadListener listener) {
		if (listener == null) {
			super.setDownloadListener(null);
			return;
		}
		super.setDownloadListener(new android.webkit.DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}
}
