/*
 * Shows a no-internet screen with a back button, rendering a bundled HTML page in a WebView with
 * JavaScript on, form and password saving off and zoom disabled.
 */
package com.solvivo.jc.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvivo.home.R;

public class NetErrorActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.net_error);
		baseLayout.setLeft1("返回");
		setTitle("未能连接到互联网");
		
		WebView wView = (WebView) findViewById(R.id.wv_1);
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true); 
		wSet.setJavaScriptEnabled(true);
		wSet.setSaveFormData(false);
		wSet.setSavePassword(false);
		wSet.setSupportZoom(false);
		wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);	
		wView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上  
		// The page is read from the app's assets, so it displays without any network connection.
		wView.loadUrl("file:///android_asset/network_warning.htm"); 
	}
	
}
