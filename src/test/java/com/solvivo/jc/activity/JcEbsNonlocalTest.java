package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's customers from other cities (我的外地客户, the order tab's fab button): the server's list
 * (NonLocalCustomerList) is counted and listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEbsNonlocalTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheCustomersFromOtherCities() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), EbsNonlocalActivity.class);
		EbsNonlocalActivity activity = Robolectric.buildActivity(EbsNonlocalActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		assertEquals("总共有2位客户", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
		ViewGroup row = (ViewGroup) JcSession.rows(list).getView(0, null, list);
		assertEquals("孙先生 A级", ((TextView) row.getChildAt(0)).getText().toString());
	}
}
