package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * J's city picker (ChangeCityActivity: the login screen's 快速注册, then 城市): the located city
 * heads the list; one that the served cities lack is not picked, its row tells that the city is
 * not open (当前定位城市未开通此功能), and a served city that the search finds is picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChangeCityTest {

	@BeforeClass
	public static void freshStart() throws Exception {
		StandInServer.start();
		// as in a new process: no city table handle kept from earlier tests in this JVM
		Field dao = CityDao.class.getDeclaredField("mInstanceDao");
		dao.setAccessible(true);
		dao.set(null, null);
	}

	@After
	public void settle() {
		JcSession.settle();
		System.clearProperty("solvivo.location");
	}

	@Test
	public void aLocatedCityNotServedIsNotPicked() throws Exception {
		System.setProperty("solvivo.location", "22.2783,114.1747,香港特别行政区,香港湾仔区");
		// the served cities: the start's city update (北京, 上海, 温州) and one more
		CityDao cities = CityDao.getCityDao(AgentApp.getInstance());
		JcSession.waitFor(() -> cities.queryCount() >= 3);
		cities.insert(new City("5", "南京", "nanjing"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		HSession.tap(login.findViewById(R.id.tv_new_account));
		FastRegisterActivity register = Robolectric
				.buildActivity(FastRegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		register.findViewById(R.id.tv_city).performClick();
		ChangeCityActivity picker = Robolectric
				.buildActivity(ChangeCityActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_change_city);
		View[] located = { null };
		JcSession.waitFor(() -> (located[0] = FastRegisterActivityTest.row(list, "香港特别行政区")) != null);
		located[0].performClick();
		assertEquals("当前定位城市未开通此功能", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		// a served city found by the search is picked, whatever its row
		((EditText) picker.findViewById(R.id.et_city_change)).setText("京");
		View[] nanjing = { null };
		JcSession.waitFor(() -> (nanjing[0] = FastRegisterActivityTest.row(list, "南京")) != null);
		nanjing[0].performClick();
		assertTrue(picker.isFinishing());
		assertEquals("南京", shadowOf(picker).getResultIntent().getStringExtra("cityname"));
	}
}
