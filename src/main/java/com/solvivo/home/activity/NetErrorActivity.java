/*
 * Shows a no-network screen with a back label and title, and fills its WebView with a bundled
 * local HTML warning page.
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvivo.home.R;

/**
 * 无网络连接界面
 */
public class NetErrorActivity extends BaseActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.net_error);
		baseLayout.setLeft1("返回");
		setHeaderTitle("未能连接到互联网");
		WebView wView = (WebView) findViewById(R.id.wv_1);
		WebSettings wSet = wView.getSettings();
		// All settings below are applied before loadUrl, so the local page renders with them.
		wSet.setJavaScriptEnabled(true);
		wSet.setJavaScriptEnabled(true);
		// 不缓存表单数据
		wSet.setSaveFormData(false);
		wSet.setSavePassword(false);
		// 禁止缩放
		wSet.setSupportZoom(false);
		wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 滚动条覆盖在内容区域内
		wView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 加载本地网页
		wView.loadUrl("file:///android_asset/network_warning.htm");


    }
    
}
