package com.solvivo.jc;

import static org.junit.Assert.assertEquals;

import com.solvivo.jc.db.CityDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's start: AgentApp.onCreate fills the local city table from the server (CityInfoByXML through
 * J's CityUpdateUtils).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AgentAppTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void startFillsTheCityTableFromTheServer() {
		final CityDao cityDao = CityDao.getCityDao(AgentApp.getInstance());
		JcSession.waitFor(() -> cityDao.queryCount() == 3);
		assertEquals(3, cityDao.queryCount());
		assertEquals("wenzhou", cityDao.queryPinyinCodeByName("温州"));
	}
}
