package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.db.City;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.CityUpdateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's 切换城市 picker as ChangeDetailActivity opens it for a result: it lists the city table that
 * the start filled from the server (CityInfoByXML) and hands back the city tapped as cityname.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectCityActivityTest {

	@BeforeClass
	public static void freshStart() throws Exception {
		StandInServer.start();
		// as in a new process: no city update and no city table kept from earlier tests in this JVM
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
	public void listsTheServedCitiesAndHandsBackThePicked() throws Exception {
		HSession.login();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		CityDao cityDao = CityDao.getCityDao(app);
		HSession.waitFor(() -> cityDao.queryCount() >= 3);

		// Opened by Intent after the login: its only opener, ChangeDetailActivity's 所属区域 row, is made unclickable.
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class,
				new Intent(app, SelectCityActivity.class)).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_select_city);
		ListAdapter rows = list.getAdapter();
		int wenzhou = -1;
		int cities = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			City c = (City) rows.getItem(i);
			if (!"a".equals(c.cityid)) {
				cities++;
			}
			if ("温州".equals(c.cityname)) {
				wenzhou = i;
			}
		}
		assertEquals(3, cities);
		assertTrue(wenzhou >= 0);

		list.performItemClick(null, wenzhou, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("温州", shadowOf(picker).getResultIntent().getStringExtra("cityname"));
	}
}
