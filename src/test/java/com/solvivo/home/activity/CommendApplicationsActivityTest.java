package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * The recommended apps (opened from the person centre): the list of apps; tapping one that is not
 * installed offers a download, which fetches the apk from the server and hands it to the
 * installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CommendApplicationsActivityTest {
	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void downloadsTheChosenAppFromTheServer() throws Exception {
		HSession.forgetFileProviderRoots();
		HSession.login();
		// Opened by Intent after the login: only PersonCenterActivityNew starts this CommendApplicationsActivity (关于 opens J's), and nothing the program reaches opens it.
		Intent commendIntent = new Intent(RuntimeEnvironment.getApplication(), CommendApplicationsActivity.class);
		commendIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		CommendApplicationsActivity activity = Robolectric
				.buildActivity(CommendApplicationsActivity.class, commendIntent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_app_list);
		assertEquals(8, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().length() > 0);

		list.performItemClick(row, 0, 0);
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		choice.clickOnItem(0);

		Intent install = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (install == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(read(base + "/standin/store/downloads").contains("/mifang_android_30001_7.4.0.apk"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
