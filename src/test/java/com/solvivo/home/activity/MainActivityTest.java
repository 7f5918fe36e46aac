package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.StandInServer;

/**
 * H's main screen, opened by a login on a fresh install: its start fills the dictionary tables of
 * the new database from the server (AllSelectItem), and its 我的 tab shows the points the server
 * answers (CommentCountandIntegration).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MainActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private MainActivity loginAndOpenMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("h_test");
		((EditText) login.findViewById(R.id.et_password)).setText("h_pass123");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		assertNotNull("login did not open the main screen", next);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void freshDatabaseTakesTheServersDictionaries() throws Exception {
		loginAndOpenMain();
		ToolsDatabaseManager sex = new ToolsDatabaseManager(RuntimeEnvironment.getApplication(), ToolsDatabaseManager.Sex);
		List<ItemInfo> items = sex.GetListItem("select * from sex");
		long deadline = System.currentTimeMillis() + 10000;
		while (items.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			items = sex.GetListItem("select * from sex");
		}
		assertEquals(2, items.size());
		assertEquals("女", items.get(1).name);
		assertEquals("2", items.get(1).code);
	}

	@Test
	public void mineTabShowsTheServersPoints() throws Exception {
		MainActivity main = loginAndOpenMain();
		// 我的 is the fourth tab
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView integral = (TextView) main.findViewById(R.id.tv_myintegral);
		long deadline = System.currentTimeMillis() + 10000;
		while (!integral.getText().toString().startsWith("320") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(integral.getText().toString(), integral.getText().toString().startsWith("320"));
	}
}
