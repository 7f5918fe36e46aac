package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 籍贯 (AddGZMemberActivity's origin picker, request 401): the provinces of the hometown dictionary
 * are listed and the tapped one goes back as cityname.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectOriginPlaceActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheHometownsAndReturnsTheTappedOne() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		app.setUserInfo(user);
		List<ItemInfo> places = new ArrayList<ItemInfo>();
		for (String name : new String[] { "河北", "河南", "四川" }) {
			ItemInfo place = new ItemInfo();
			place.id = String.valueOf(places.size() + 1);
			place.name = name;
			places.add(place);
		}
		new ToolsDatabaseManager(app, "hometown").InsertToolsTable(places, "hometown");

		SelectOriginPlaceActivity activity = Robolectric.buildActivity(SelectOriginPlaceActivity.class,
				new Intent(app, SelectOriginPlaceActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_select);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("河南", shadowOf(activity).getResultIntent().getStringExtra("cityname"));
	}
}
