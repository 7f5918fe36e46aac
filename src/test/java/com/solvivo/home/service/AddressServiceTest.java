package com.solvivo.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import com.solvivo.home.AgentApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's AddressService: once started it looks the position up on the server (geocoder) and keeps
 * the address and business area in the "dizhi" preferences that other screens read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddressServiceTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void startKeepsTheAddressTheServerAnswers() throws Exception {
		Robolectric.buildService(AddressService.class).create().startCommand(0, 1);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dizhi", 0);
		long deadline = System.currentTimeMillis() + 10000;
		while (prefs.getString("address", null) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("北京市朝阳区望京街10号", prefs.getString("address", null));
		assertEquals("望京", prefs.getString("business", null));
	}

	@Test
	public void onceStoppedItLooksNothingUpAnyMore() throws Exception {
		ServiceController<AddressService> service = Robolectric.buildService(AddressService.class).create().startCommand(0, 1);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dizhi", 0);
		long deadline = System.currentTimeMillis() + 10000;
		while (prefs.getString("address", null) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("北京市朝阳区望京街10号", prefs.getString("address", null));
		service.destroy();
		prefs.edit().clear().commit();
		// the next lookup would be due 30 s later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		deadline = System.currentTimeMillis() + 3000;
		while (prefs.getString("address", null) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(prefs.getString("address", null));
	}
}
