// Stand-in for the Tencent X5 (TBS) WebView SDK: the browser-UI callbacks of a WebView (called by the android.webkit.WebView underneath).
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

	/** False leaves the alert to the WebView. */
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return false;
	}

	public void onProgressChanged(WebView view, int newProgress) {
	}
}
