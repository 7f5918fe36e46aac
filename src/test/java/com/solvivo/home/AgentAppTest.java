package com.solvivo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvivo.jc.db.CityDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's start: AgentApp.onCreate asks the server for the city list (CityInfoByXML, through H's
 * AfinalHttpApi) and CityUpdateUtils replaces the local city table with the reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AgentAppTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void startFillsTheCityTableFromTheServer() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		assertTrue(app == AgentApp.getInstance());
		CityDao cityDao = CityDao.getCityDao(app);
		long deadline = System.currentTimeMillis() + 10000;
		while (cityDao.queryCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, cityDao.queryCount());
		assertTrue(cityDao.isHaveCity("温州"));
		assertEquals("shanghai", cityDao.queryPinyinCodeByName("上海"));
	}
}
