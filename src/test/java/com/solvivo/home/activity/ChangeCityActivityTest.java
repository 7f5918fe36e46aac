package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.db.City;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.CityUpdateUtils;
import com.solvivo.jc.utils.LogUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * H's city picker (ChangeCityActivity: the login screen's 快速注册, then 城市) on a
 * start without the server: the city update of AgentApp's start (J's CityUpdateUtils) gets no list after its three
 * tries and fills the city table from the City.xml asset, so the picker lists China's cities and
 * gives back the one picked. A located city that the list lacks is not picked: its row tells that
 * the city is not open (当前定位城市未开通此功能).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChangeCityActivityTest {

	private static String host;

	@BeforeClass
	public static void freshStartWithoutServer() throws Exception {
		StandInServer.start();
		host = LogUtils.interfaceHost;
		LogUtils.interfaceHost = LogUtils.homeServiceHost = "127.0.0.1:1";
		// as in a new process: no city update and no city table kept from earlier tests in this JVM
		forgetCityUpdate();
	}

	@AfterClass
	public static void serverBack() throws Exception {
		LogUtils.interfaceHost = LogUtils.homeServiceHost = host;
		forgetCityUpdate();
	}

	private static void forgetCityUpdate() throws Exception {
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
	public void listsTheCitiesOfTheAssetWhenTheServerGivesNone() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		CityDao cityDao = CityDao.getCityDao(app);
		HSession.waitFor(() -> cityDao.queryCount() >= 297);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		HSession.tap(login.findViewById(R.id.tv_new_account));
		FastRegisterActivity register = Robolectric.buildActivity(FastRegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		register.findViewById(R.id.tv_city).performClick();
		ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_change_city);
		ListAdapter rows = list.getAdapter();
		List<String> names = new ArrayList<String>();
		int hangzhou = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			City c = (City) rows.getItem(i);
			if (!"a".equals(c.cityid)) {
				names.add(c.cityname);
			}
			if ("杭州".equals(c.cityname)) {
				hangzhou = i;
			}
		}
		assertTrue(names.toString(), names.contains("温州") && names.contains("乌鲁木齐") && names.contains("石家庄"));
		assertEquals(297, names.size() - 1);

		// scrolled to 杭州, its drawn row is tapped
		list.setSelection(hangzhou);
		View[] row = { null };
		HSession.waitFor(() -> (row[0] = FastRegisterActivityTest.row(list, "杭州")) != null);
		row[0].performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("杭州", shadowOf(picker).getResultIntent().getStringExtra("cityname"));
	}

	@Test
	public void aLocatedCityNotServedIsNotPicked() throws Exception {
		System.setProperty("solvivo.location", "22.2783,114.1747,香港特别行政区,香港湾仔区");
		try {
			AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
			CityDao cityDao = CityDao.getCityDao(app);
			HSession.waitFor(() -> cityDao.queryCount() >= 297);
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
			HSession.tap(login.findViewById(R.id.tv_new_account));
			FastRegisterActivity register = Robolectric.buildActivity(FastRegisterActivity.class,
					shadowOf(login).getNextStartedActivity()).setup().get();
			register.findViewById(R.id.tv_city).performClick();
			ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class,
					shadowOf(register).getNextStartedActivity()).setup().get();
			ListView list = (ListView) picker.findViewById(R.id.lv_change_city);
			View[] located = { null };
			HSession.waitFor(() -> (located[0] = FastRegisterActivityTest.row(list, "香港特别行政区")) != null);
			located[0].performClick();
			assertEquals("当前定位城市未开通此功能", ShadowToast.getTextOfLatestToast());
			assertFalse(picker.isFinishing());

			// a city the search finds is picked, whatever its row (南京 after 北京)
			((EditText) picker.findViewById(R.id.et_city_change)).setText("京");
			View[] nanjing = { null };
			HSession.waitFor(() -> (nanjing[0] = FastRegisterActivityTest.row(list, "南京")) != null);
			nanjing[0].performClick();
			assertTrue(picker.isFinishing());
			assertEquals("南京", shadowOf(picker).getResultIntent().getStringExtra("cityname"));
		} finally {
			System.clearProperty("solvivo.location");
		}
	}
}
