package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.City;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 切换城市 picker (ChangeDetailActivity opens it for a result): the cities that the start
 * loaded from the server (CityInfoByXML) are searched by name, and the one tapped is handed back
 * as cityname.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectCityActivityTest {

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
	}

	@Test
	public void handsBackTheCityPicked() {
		JcSession.login();
		final CityDao cities = CityDao.getCityDao(AgentApp.getInstance());
		JcSession.waitFor(() -> cities.queryCount() == 3);
		// Opened by Intent after the login: only ChangeDetailActivity starts SelectCityActivity, and nothing the program reaches opens it.
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class,
				new Intent(AgentApp.getInstance(), SelectCityActivity.class)).setup().get();
		((EditText) picker.findViewById(R.id.et_city_condition_query)).setText("温");
		ListView list = (ListView) picker.findViewById(R.id.lv_select_city);
		ListAdapter rows = list.getAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("温州", ((City) rows.getItem(0)).cityname);
		list.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("温州", shadowOf(picker).getResultIntent().getStringExtra("cityname"));
	}
}
