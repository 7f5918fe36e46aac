package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 选择省份 (AddGZMemberActivity opens it for a result, request 401): the provinces of the server's
 * dictionary table hometown (AllSelectItem, kept in the tools database) are listed, and the tapped
 * one goes back as cityname.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectOriginPlaceActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheProvincesAndReturnsTheTappedOne() {
		JcSession.login();
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "hometown").getItems().isEmpty());
		// Opened by Intent after the login: only AddGZMemberActivity starts SelectOriginPlaceActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(AgentApp.getInstance(), SelectOriginPlaceActivity.class);
		SelectOriginPlaceActivity activity = Robolectric.buildActivity(SelectOriginPlaceActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_select);
		assertEquals(3, JcSession.count(list));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("河南", ((TextView) row.findViewById(R.id.tv_city_char)).getText().toString());

		list.performItemClick(row, 1, 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("河南", shadowOf(activity).getResultIntent().getStringExtra("cityname"));
	}
}
