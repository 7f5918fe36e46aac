package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 扫一扫 (CaptureActivity.handleDecode opens ScanResultActivity with the decoded text as url): a
 * plain text result is shown as text; a web address is opened in the page, the app's own 装修保
 * entrance with the app's request headers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcScanResultTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/** Taps 我的's 扫一扫, decodes, and opens the result screen it starts. */
	private static ScanResultActivity scan(String decoded) {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		main.findViewById(R.id.rl_saoAndsao).performClick();
		CaptureActivity capture = HcLogin.open(CaptureActivity.class, HcLogin.next(main));
		capture.handleDecode(decoded);
		Intent intent = shadowOf(capture).getNextStartedActivity();
		return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
	}

	@Test
	public void textResultIsShownAsText() {
		ScanResultActivity result = scan("JC-7001-装修保");
		TextView text = (TextView) result.findViewById(R.id.tv_wap);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("JC-7001-装修保", text.getText().toString());
		assertEquals(View.GONE, result.findViewById(R.id.wv_wap).getVisibility());
	}

	@Test
	public void zxbEntranceOpensWithTheAppsHeaders() {
		String url = "http://m.portal.example/appspread.d?m=entrance_zxb&orderid=7001";
		ScanResultActivity result = scan(url);
		WebView page = (WebView) result.findViewById(R.id.wv_wap);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertEquals("Android_home", shadowOf(page).getLastAdditionalHttpHeaders().get("app-name"));

		ScanResultActivity other = scan("http://example.org/shop");
		assertEquals("http://example.org/shop", shadowOf((WebView) other.findViewById(R.id.wv_wap)).getLastLoadedUrl());
		assertNull(shadowOf((WebView) other.findViewById(R.id.wv_wap)).getLastAdditionalHttpHeaders());
	}
}
