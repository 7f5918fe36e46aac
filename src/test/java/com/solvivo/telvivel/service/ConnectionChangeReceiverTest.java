package com.solvivo.telvivel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.solvivo.home.AgentApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * H's network change receiver (manifest, CONNECTIVITY_CHANGE): with a usable network it starts the
 * chat service; without one it marks the chat disconnected and stops the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ConnectionChangeReceiverTest {

	@Test
	public void startsTheChatOnANetworkAndStopsItWithout() {
		Application app = RuntimeEnvironment.getApplication();
		// services the application itself started
		while (shadowOf(app).getNextStartedService() != null) {
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelviVel_ChatService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		TelviVel_ChatService.isConnect = true;
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelviVel_ChatService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(TelviVel_ChatService.isConnect);
	}
}
