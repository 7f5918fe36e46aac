package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
 * The points rules (积分规则), opened from 我的积分 (MyIntegralActivity): the screen asks the server for
 * PercentRole and shows its title, text and, per role, each action with its points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JIfenActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void showsTheRulesTheServerAnswers() {
		MyIntegralActivity points = MyIntegralActivityTest.open();
		HSession.tap(points.findViewById(R.id.my_integral_rules));
		JIfenActivity activity = Robolectric.buildActivity(JIfenActivity.class, shadowOf(points).getNextStartedActivity()).setup().get();
		final ListView roles = (ListView) activity.findViewById(R.id.lv_base);
		HSession.waitFor(() -> roles.getAdapter() != null);
		// The rows have a tv_title of their own: the screen's title is the list's sibling.
		ViewGroup content = (ViewGroup) roles.getParent();
		assertEquals("积分规则说明", ((TextView) childById(content, R.id.tv_title)).getText().toString());
		assertEquals("完成以下行为可获得积分", ((TextView) childById(content, R.id.tv_ContentTex)).getText().toString());

		assertEquals(1, roles.getAdapter().getCount());
		View role = roles.getAdapter().getView(0, null, roles);
		assertEquals("管家角色", ((TextView) role.findViewById(R.id.tv_title)).getText().toString());
		ListView actions = (ListView) role.findViewById(R.id.lvis_title);
		ListAdapter items = actions.getAdapter();
		assertEquals(2, items.getCount());
		View first = items.getView(0, null, actions);
		assertEquals("抢单", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("+5", ((TextView) first.findViewById(R.id.tv_number)).getText().toString());
		View second = items.getView(1, null, actions);
		assertEquals("-3", ((TextView) second.findViewById(R.id.tv_number)).getText().toString());
	}

	private static View childById(ViewGroup parent, int id) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i).getId() == id) {
				return parent.getChildAt(i);
			}
		}
		return null;
	}
}
