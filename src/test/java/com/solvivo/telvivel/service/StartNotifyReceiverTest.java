package com.solvivo.telvivel.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solvivo.home.AgentApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** H's boot receiver (manifest, BOOT_COMPLETED): the phone's start starts the chat service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class StartNotifyReceiverTest {

	@Test
	public void bootStartsTheChat() {
		Application app = RuntimeEnvironment.getApplication();
		// services the application itself started
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelviVel_ChatService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
