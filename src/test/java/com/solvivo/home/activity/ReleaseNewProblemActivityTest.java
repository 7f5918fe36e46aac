package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 发布问题 as ProjectDetailActivity's header button opens it (problemid "0", orderid, from "0"):
 * the type is picked from the server's problem types (SupervisorProblemTypes), and the new
 * problem with its description is sent (SupervisorLogAdd), after which the screen closes and the
 * server lists it among the order's problems.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ReleaseNewProblemActivityTest {

	@Test
	public void publishesANewProblemOfThePickedType() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login: only ProjectDetailActivity starts ReleaseNewProblemActivity, and nothing the program reaches opens it.
		Intent intent = new Intent();
		intent.setClass(app, ReleaseNewProblemActivity.class);
		intent.putExtra("problemid", "0");
		intent.putExtra("orderid", "9191");
		intent.putExtra("from", "0");
		final ReleaseNewProblemActivity release = Robolectric.buildActivity(ReleaseNewProblemActivity.class, intent)
				.setup().get();
		final TextView type = (TextView) release.findViewById(R.id.tv_state);
		shadowOf(Looper.getMainLooper()).idle();
		// 立即发布 before a type is picked: the row still reads 请选择, so the form asks for a type and stays
		HSession.tap(release.findViewById(R.id.btn_savechange));
		assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
		assertFalse(release.isFinishing());
		// Before the types have come the tap fetches them and opens the picker when they arrive.
		HSession.tap(release.findViewById(R.id.ll_state));
		HSession.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).getLatestPopupWindow() != null;
			}
		});
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		HSession.tap(picker.getContentView().findViewById(R.id.btn_ok));
		assertEquals("施工质量", type.getText().toString());

		((EditText) release.findViewById(R.id.et_explain)).setText("阳台窗框渗水");
		HSession.tap(release.findViewById(R.id.btn_savechange));
		HSession.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return release.isFinishing();
			}
		});
		assertTrue("the release screen stayed open", release.isFinishing());

		String problems;
		try (InputStream in = new URL(base + "/standin/store/supervisorproblems").openStream()) {
			problems = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(problems, problems.matches("(?s).*\"orderid\"\\s*:\\s*\"9191\".*"));
		assertTrue(problems, problems.contains("阳台窗框渗水"));
	}
}
