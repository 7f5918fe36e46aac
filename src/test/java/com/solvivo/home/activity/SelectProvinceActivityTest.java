package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.db.Province;
import com.solvivo.jc.db.ProvinceDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * 籍贯 of H's foreman registration (FastRegisterActivity opens it with phonenumber, soufunname,
 * soufunid): the form fills the province table from the Province.xml asset, the home-town picker
 * lists China's 34 provinces under their letters, and the province picked shows as the home town.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectProvinceActivityTest {

	@BeforeClass
	public static void freshStart() throws Exception {
		StandInServer.start();
		// as in a new process: no province table kept from earlier tests in this JVM
		Field dao = ProvinceDao.class.getDeclaredField("mInstanceDao");
		dao.setAccessible(true);
		dao.set(null, null);
	}

	@Test
	public void picksTheHomeProvinceFromTheProvincesOfTheAsset() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10051";
		info.soufunname = "h_gongzhang";
		info.soufunmobile = "13912345688";
		info.cityname = "北京";
		app.setUserInfo(info);
		Intent intent = new Intent(app, ImproveRegistrationForemanActivity.class);
		intent.putExtra("phonenumber", info.soufunmobile);
		intent.putExtra("soufunname", info.soufunname);
		intent.putExtra("soufunid", info.soufunid);
		intent.putExtra("isEdit", 0);
		ImproveRegistrationForemanActivity form = Robolectric
				.buildActivity(ImproveRegistrationForemanActivity.class, intent).setup().get();
		ProvinceDao provinces = ProvinceDao.getProvinceDao(app);
		HSession.waitFor(() -> provinces.queryCount() >= 34);

		HSession.tap(form.findViewById(R.id.ll_select_area_home));
		Intent pick = shadowOf(form).getNextStartedActivity();
		SelectProvinceActivity picker = Robolectric.buildActivity(SelectProvinceActivity.class, pick).setup().get();
		ListAdapter rows = ((ListView) picker.findViewById(R.id.lv_select_city)).getAdapter();
		int count = 0;
		int hebei = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			Province p = (Province) rows.getItem(i);
			if (!"a".equals(p.provinceid)) {
				count++;
			}
			if ("河北".equals(p.cityname)) {
				hebei = i;
			}
		}
		assertEquals(34, count);
		assertEquals("A", ((Province) rows.getItem(0)).cityname);

		((ListView) picker.findViewById(R.id.lv_select_city)).performItemClick(null, hebei, 0);
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("河北", ((TextView) form.findViewById(R.id.tv_improve_city_home)).getText().toString());
	}
}
