package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.CityUpdateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
	public static void freshStart() throws Exception {
		StandInServer.start();
		// as in a new process: the start's city update fills this Application's city table, not one kept
		// from earlier tests in this JVM
		for (Class<?> c : new Class<?>[] { CityUpdateUtils.class, CityDao.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@Test
	public void loadsThePageWithTheLoginCookie() {
		// h_test (北京, ID verified): 我的 → 我的钱 → 设置 → 我的银行卡.
		MainActivity main = HSession.mine("h_test", "h_pass123");
		HSession.tap(main.findViewById(R.id.ll_mymoney));
		final MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		money.findViewById(R.id.ll_setting).performClick();
		shadowOf(AgentApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_bankcard).performClick();
		HSession.waitFor(() -> shadowOf(money).peekNextStartedActivity() != null);
		Intent intent = shadowOf(money).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());
		MyWebViewActivity activity = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();

		// The bank card page of the user's city.
		String url = com.solvivo.jc.ActivityCallback.bankCardUrl + "beijing";
		WebView web = (WebView) activity.findViewById(R.id.wv_content);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(url.startsWith(System.getProperty("solvivo.server", "http://127.0.0.1:18765")));
		String cookie = CookieManager.getInstance().getCookie(url);
		assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("sfut=sfut-h-10001"));
	}
}
