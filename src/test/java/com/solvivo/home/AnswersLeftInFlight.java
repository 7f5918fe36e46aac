package com.solvivo.home;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's application is made, the requests a test before it left in flight (FinalHttp's pool,
 * AsyncTask's) end, up to 10 s: their answers are then in the main looper's queue, which Robolectric empties
 * next, and none runs into the new test's fresh application (a screen left loading when its test ended).
 */
public class AnswersLeftInFlight implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000 && !HSession.noRequestInFlight();) {
				Thread.sleep(50);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
