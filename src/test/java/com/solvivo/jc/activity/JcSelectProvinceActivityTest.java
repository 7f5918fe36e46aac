package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.db.Province;
import com.solvivo.jc.db.ProvinceDao;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * 籍贯 of J's foreman registration (the identity choice's 我是工长 after the login of an account without
 * an identity): the form fills the province table from the Province.xml asset through J's parser, the
 * home-town picker lists China's 34 provinces under their letters, and the one picked shows as the
 * home town.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSelectProvinceActivityTest {

	@BeforeClass
	public static void freshStart() throws Exception {
		StandInServer.start();
		// as in a new process: no province table kept from earlier tests in this JVM
		Field dao = ProvinceDao.class.getDeclaredField("mInstanceDao");
		dao.setAccessible(true);
		dao.set(null, null);
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void picksTheHomeProvinceFromTheProvincesOfTheAsset() throws Exception {
		AgentApp app = AgentApp.getInstance();
		// the login of an account without an identity opens the identity choice: 我是工长
		SelectIdentityActivity identity = Robolectric.buildActivity(SelectIdentityActivity.class,
				JcSession.login("j_gongzhang2", "jpass247")).setup().get();
		HSession.tap(identity.findViewById(R.id.ll_foreman));
		ImproveRegistrationForemanActivity form = Robolectric.buildActivity(ImproveRegistrationForemanActivity.class,
				shadowOf(identity).getNextStartedActivity()).setup().get();
		final ProvinceDao provinces = ProvinceDao.getProvinceDao(app);
		JcSession.waitFor(() -> provinces.queryCount() >= 34);

		HSession.tap(form.findViewById(R.id.ll_select_area_home));
		Intent pick = shadowOf(form).getNextStartedActivity();
		SelectProvinceActivity picker = Robolectric.buildActivity(SelectProvinceActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_select_city);
		ListAdapter rows = list.getAdapter();
		int count = 0;
		int xinjiang = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			Province p = (Province) rows.getItem(i);
			if (!"a".equals(p.provinceid)) {
				count++;
			}
			if ("新疆".equals(p.cityname)) {
				xinjiang = i;
			}
		}
		assertEquals(34, count);

		list.performItemClick(null, xinjiang, 0);
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("新疆", ((TextView) form.findViewById(R.id.tv_improve_city_home)).getText().toString());
	}
}
