package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.db.City;
import com.solvivo.jc.db.CityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 快速注册 (the login screen's new account): the server sends a code to the phone
 * (RegisterSendCode); the phone, code, password, the chosen identity and the served city (a row of
 * the city picker, ChangeCityActivity) go to
 * RegisterZxb, which refuses a wrong code; a new foreman account goes on to complete the foreman's
 * registration with its new id, and the new account then logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class FastRegisterActivityTest {

	@Test
	public void registersAForemanAndGoesOnToHisDetails() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// The served cities, as the city list sync leaves them.
		CityDao.getCityDao(app).insert(new City("1", "北京", "beijing"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		HSession.tap(login.findViewById(R.id.tv_new_account));
		FastRegisterActivity activity = Robolectric.buildActivity(FastRegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.et_regist_phonenumber)).setText("13912345678");
		// the code the server sends to the number (RegisterSendCode)
		activity.findViewById(R.id.tv_regist_captcha).performClick();
		HSession.waitFor(() -> "发送验证码请求成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送验证码请求成功", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_regist_captcha)).setText("6688");
		((EditText) activity.findViewById(R.id.et_create_password)).setText("abc12345");

		// The identity from its dialog, the city from the city list (its laid-out row).
		HSession.tap(activity.findViewById(R.id.ll_choose_ebs));
		Dialog identity = ShadowDialog.getLatestDialog();
		identity.findViewById(R.id.tv_gongzhang).performClick();
		activity.findViewById(R.id.tv_city).performClick();
		Intent cities = shadowOf(activity).getNextStartedActivity();
		ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class, cities).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_change_city);
		View[] beijing = { null };
		HSession.waitFor(() -> (beijing[0] = row(list, "北京")) != null);
		beijing[0].performClick();
		assertTrue(picker.isFinishing());
		shadowOf(activity).receiveResult(cities, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());

		// a wrong code is refused
		activity.findViewById(R.id.tv_ll_regist_commit).performClick();
		HSession.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) activity.findViewById(R.id.et_regist_captcha)).setText("123456");
		activity.findViewById(R.id.tv_ll_regist_commit).performClick();
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull("registration did not go on", next);
		assertEquals(ImproveRegistrationForemanActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13912345678", next.getStringExtra("phonenumber"));
		String stored = read(base + "/standin/store/hRegistrations");
		assertTrue(stored, stored.contains("\"mobile\":\"13912345678\"") && stored.contains("\"checkcode\":\"123456\"")
				&& stored.contains("\"city\":\"北京\""));
		assertTrue(stored, stored.contains("\"soufunid\":\"" + next.getStringExtra("soufunid") + "\""));
		assertEquals(next.getStringExtra("soufunid"), app.getUserInfo().soufunid);

		// the new account logs in by its number and password; with no identity yet it picks one
		Intent chosen = HSession.login("13912345678", "abc12345");
		assertEquals(SelectIdentityActivity.class.getName(), chosen.getComponent().getClassName());
		assertEquals(next.getStringExtra("soufunid"), chosen.getStringExtra("soufunid"));
	}

	@Test
	public void aPasswordPastSixteenCharactersIsUndone() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		HSession.tap(login.findViewById(R.id.tv_new_account));
		FastRegisterActivity activity = Robolectric.buildActivity(FastRegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		EditText password = (EditText) activity.findViewById(R.id.et_create_password);
		password.setText("abc12345");
		// nine more characters pasted: 17 in all
		password.getText().append("678901234");

		assertEquals("输入字符超出16位", ShadowToast.getTextOfLatestToast());
		assertEquals("abc12345", password.getText().toString());
	}

	/** The laid-out row of the city list that shows the city, if it is on screen (else null). */
	public static View row(ListView list, String city) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (city.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_city_char)).getText().toString())
					&& list.getChildAt(i).getGlobalVisibleRect(new Rect())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
