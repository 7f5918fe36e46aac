package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.FastRegisterActivityTest;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.db.City;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.login.ui.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's quick registration (快速注册, J's login screen's new account): a password outside 6-16
 * characters is refused; the phone, the code the server sent (RegisterSendCode), the password and
 * served city (a row of the city picker, ChangeCityActivity) go to RegisterZxb, and a new
 * foreman account goes on to complete the foreman's registration with its new id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcFastRegisterTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void registersAForemanAndGoesOnToHisDetails() throws Exception {
		AgentApp app = AgentApp.getInstance();
		// the served cities, as the city list sync leaves them
		CityDao.getCityDao(app).insert(new City("1", "北京", "beijing"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		HSession.tap(login.findViewById(R.id.tv_new_account));
		final FastRegisterActivity activity = Robolectric
				.buildActivity(FastRegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.et_regist_phonenumber)).setText("13912345670");
		// the code the server sends to the number (RegisterSendCode)
		activity.findViewById(R.id.tv_regist_captcha).performClick();
		JcSession.waitFor(() -> ShadowToast.getLatestToast() != null);
		((EditText) activity.findViewById(R.id.et_regist_captcha)).setText("123456");
		((EditText) activity.findViewById(R.id.et_create_password)).setText("abc12");
		HSession.tap(activity.findViewById(R.id.ll_choose_ebs));
		Dialog identity = ShadowDialog.getLatestDialog();
		identity.findViewById(R.id.tv_gongzhang).performClick();
		activity.findViewById(R.id.tv_city).performClick();
		Intent cities = shadowOf(activity).getNextStartedActivity();
		ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class, cities).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_change_city);
		View[] beijing = { null };
		JcSession.waitFor(() -> (beijing[0] = FastRegisterActivityTest.row(list, "北京")) != null);
		beijing[0].performClick();
		assertTrue(picker.isFinishing());
		shadowOf(activity).receiveResult(cities, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());

		activity.findViewById(R.id.tv_ll_regist_commit).performClick();
		assertEquals("密码只能是6到16位", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_create_password)).setText("abc12345");
		activity.findViewById(R.id.tv_ll_regist_commit).performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("registration did not go on", next);
		assertEquals(ImproveRegistrationForemanActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13912345670", next.getStringExtra("phonenumber"));
		String stored;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/hRegistrations").openStream()) {
			stored = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(stored, stored.contains("\"mobile\":\"13912345670\"") && stored.contains("\"checkcode\":\"123456\""));
		assertEquals(next.getStringExtra("soufunid"), app.getUserInfo2().soufunid);
	}
}
