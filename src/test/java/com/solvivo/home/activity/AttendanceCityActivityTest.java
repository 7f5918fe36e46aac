package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.manager.database.DatabaseHelper;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The attendance city filter: MainActivity's start fills the dictionary tables from the server
 * (AllSelectItem); AttendanceManageActivity opens this screen, which lists the cities of the
 * citylist table and hands the chosen one back (result 233, extra "city").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AttendanceCityActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheServerCitiesAndReturnsTheChosenOne() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// The installed database comes from the assets at an older version (AssetsFileManager);
		// DatabaseHelper's upgrade then builds the dictionary tables.
		SQLiteDatabase installed = app.openOrCreateDatabase(DatabaseHelper.DB_NAME, 0, null);
		installed.setVersion(1);
		installed.close();
		ToolsDatabaseManager cities = new ToolsDatabaseManager(app, ToolsDatabaseManager.Citylist);
		new ToolsDatabaseManager(app, null).IsFirstLogin();
		HSession.waitFor(() -> cities.GetList().size() >= 3);

		HSession.login();
		// Opened by Intent after the login: only AttendanceManageActivity starts AttendanceCityActivity, and nothing the program reaches opens it.
		Intent intent = new Intent();
		intent.setClass(app, AttendanceCityActivity.class);
		AttendanceCityActivity activity = Robolectric.buildActivity(AttendanceCityActivity.class, intent)
				.setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("上海", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		HSession.tap(JcSession.row(lv, R.id.tv_name, "上海").findViewById(R.id.rl_item));
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(233, shadow.getResultCode());
		assertEquals("上海", shadow.getResultIntent().getStringExtra("city"));
	}

	@Test
	public void readingTheEmptyCityTableLoadsItFromTheServer() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		SQLiteDatabase installed = app.openOrCreateDatabase(DatabaseHelper.DB_NAME, 0, null);
		installed.setVersion(1);
		installed.close();
		final ToolsDatabaseManager cities = new ToolsDatabaseManager(app, ToolsDatabaseManager.Citylist);
		// nothing has filled the dictionary tables yet: the first read starts the load (AllSelectItem)
		assertTrue(cities.GetList().isEmpty());
		HSession.waitFor(() -> cities.GetListItem("select * from " + ToolsDatabaseManager.Citylist).size() >= 3);
	}
}
