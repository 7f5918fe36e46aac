// Stand-in for the Tencent X5 (TBS) WebView SDK: the answer to a JavaScript prompt, handed on to android.webkit.JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult extends JsResult {

	private final android.webkit.JsPromptResult result;

	public JsPromptResult(android.webkit.JsPromptResult result) {
		super(result);
		this.result = result;
	}

	public void confirm(String value) {
		result.confirm(value);
	}
}
