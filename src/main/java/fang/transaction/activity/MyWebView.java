package fang.transaction.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * The news tab's WebView: scroll bars inside the content, JavaScript and DOM storage on.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
		initSettings();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}

	private void initSettings() {
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setUseWideViewPort(true);
	}
}
