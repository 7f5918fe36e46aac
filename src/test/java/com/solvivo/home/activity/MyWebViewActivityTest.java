package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The payment web pages (bank card, withdrawal), opened from MyMoneyActivity with the page url
 * and isCookie: the page is loaded with the user's login cookie (sfut) set for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MyWebViewActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void loadsThePageWithTheLoginCookie() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().setLoginState("h_test", "h_pass123", true);
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.cityname = "上海";
		user.usersfut_cookie = "sfut-h-10001";
		app.setUserInfo(user);

		// As MyMoneyActivity builds it for the bank card page of the user's city.
		String url = com.solvivo.jc.ActivityCallback.bankCardUrl + "shanghai";
		Intent intent = new Intent(app, MyWebViewActivity.class);
		intent.putExtra("isCookie", true);
		intent.putExtra("url", url);
		MyWebViewActivity activity = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();

		WebView web = (WebView) activity.findViewById(R.id.wv_content);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(url.startsWith(System.getProperty("solvivo.server", "http://127.0.0.1:18765")));
		String cookie = CookieManager.getInstance().getCookie(url);
		assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("sfut=sfut-h-10001"));
	}
}
