package com.solvivo.jc.biddingdocuments.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.Bid;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 标的管理 (IconPagerAdapter's icon opens BidManagerActivity): its first tab lists the open bids
 * of the user's city (AppDealerInfos0209 through BidManagerRequest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class BidManagerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheOpenBidsOfTheUsersCity() {
		JcSession.login();
		BidManagerActivity activity = Robolectric.buildActivity(BidManagerActivity.class,
				new Intent(AgentApp.getInstance(), BidManagerActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xListView);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(1, JcSession.count(list));
		assertEquals("94201", ((Bid) JcSession.rows(list).getItem(0)).taskid);
	}
}
