package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void listsTheHometownsAndReturnsTheTappedOne() {
		// the hometown dictionary comes with those the main screen loads (AllSelectItem)
		MainActivity main = HSession.openMain();
		// H's AddGZMemberActivity opens it, from TeamManagementActivity's members, which nothing opens: by Intent.
		SelectOriginPlaceActivity activity = Robolectric.buildActivity(SelectOriginPlaceActivity.class,
				new Intent(main, SelectOriginPlaceActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_select);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("河南", shadowOf(activity).getResultIntent().getStringExtra("cityname"));
	}
}
