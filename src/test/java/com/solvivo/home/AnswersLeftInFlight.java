package com.solvivo.home;

import android.os.AsyncTask;

import net.tsz.afinal.FinalHttp;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Before each test's application is made, the requests a test before it left in flight (FinalHttp's pool,
 * AsyncTask's) end, up to 10 s: their answers are then in the main looper's queue, which Robolectric empties
 * next, and none runs into the new test's fresh application (a screen left loading when its test ended).
 */
public class AnswersLeftInFlight implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			Field pool = FinalHttp.class.getDeclaredField("EXECUTOR");
			pool.setAccessible(true);
			ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(null);
			ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000
					&& requests.getActiveCount() + requests.getQueue().size() + tasks.getActiveCount() + tasks.getQueue().size() > 0;) {
				Thread.sleep(50);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
