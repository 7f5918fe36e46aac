package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
 * (RegisterSendCode); the phone, code, password, the chosen identity and the served city go to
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

		Intent intent = new Intent(app, FastRegisterActivity.class);
		intent.putExtra("from", "register");
		FastRegisterActivity activity = Robolectric.buildActivity(FastRegisterActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.et_regist_phonenumber)).setText("13912345678");
		// the code the server sends to the number (RegisterSendCode)
		activity.findViewById(R.id.tv_regist_captcha).performClick();
		HSession.waitFor(() -> "发送验证码请求成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送验证码请求成功", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_regist_captcha)).setText("6688");
		((EditText) activity.findViewById(R.id.et_create_password)).setText("abc12345");

		// The identity from its dialog, the city from the city list.
		activity.findViewById(R.id.ll_choose_ebs).performClick();
		Dialog identity = ShadowDialog.getLatestDialog();
		identity.findViewById(R.id.tv_gongzhang).performClick();
		activity.findViewById(R.id.tv_city).performClick();
		Intent cities = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChangeCityActivity.class.getName(), cities.getComponent().getClassName());
		shadowOf(activity).receiveResult(cities, Activity.RESULT_OK, new Intent().putExtra("cityname", "北京"));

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

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
