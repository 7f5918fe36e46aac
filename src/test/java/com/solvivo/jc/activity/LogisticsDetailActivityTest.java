package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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
 * J's 物流详情 (MaterialOrderActivity's shipping row opens it with materialorderid and detailid):
 * the item's steps (LogisticsDetail) are listed, each with who did it, what and when.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class LogisticsDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheStepsOfTheChosenItem() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), LogisticsDetailActivity.class);
		intent.putExtra("materialorderid", "" + 8001);
		intent.putExtra("detailid", "" + 1);
		LogisticsDetailActivity activity = Robolectric.buildActivity(LogisticsDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.logistics_lv);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("(1)李工:", ((TextView) row.findViewById(R.id.logistics_userName)).getText().toString());
		assertEquals("已到楼盘", ((TextView) row.findViewById(R.id.logistics_Message)).getText().toString());
	}
}
