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
 * 联系电话 (JionVipActivity's 立即咨询 opens ContactActivity): the service line and the cities'
 * extensions the server answers (zhuangxiutel) are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ContactActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheServersExtensions() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ContactActivity.class);
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_contact);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("上海", ((TextView) row.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("400-890-0000", ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("8002", ((TextView) row.findViewById(R.id.tv_shortphone)).getText().toString());
	}
}
