package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * H's group search (after h_qunliao's login: 消息, its 通讯录, the 群聊 row, and the group list's search bar, which
 * passes the groups the list got from the chat server as "data"): a typed word keeps the groups whose names hold
 * it, and a found group's row opens its group chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class QSearchResultActivityTest {
	private ServiceController<TelviVel_ChatService> service;
	private ActivityController<QChatListActivity> groups;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void stop() {
		if (groups != null)
			groups.pause().stop().destroy();
		if (service != null)
			service.destroy();
		HSession.settle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void findsTheGroupByNameAndOpensItsChat() throws Exception {
		ChatTabCoustomerListActivity box = ChatTabCoustomerListActivityTest.box(HSession.openMain("h_qunliao", "h_pass345"));
		service = ChatTabCoustomerListActivityTest.chat("h:h_qunliao");
		ChatCustomerListActivity contacts = ChatTabCoustomerListActivityTest.contacts(box);
		HSession.tap(contacts.findViewById(R.id.rl_function_icon_bg2));
		groups = Robolectric.buildActivity(QChatListActivity.class, shadowOf(contacts).getNextStartedActivity()).setup();
		final ListView list = (ListView) groups.get().findViewById(R.id.lv_list);
		HSession.waitFor(() -> list.getAdapter().getCount() == 2);
		HSession.tap(groups.get().findViewById(R.id.et_keyword));
		QSearchResultActivity activity = Robolectric.buildActivity(QSearchResultActivity.class,
				shadowOf(groups.get()).getNextStartedActivity()).setup().get();
		// the search box shown, nothing typed yet: no 无结果
		assertTrue(activity.findViewById(R.id.et_keyword).isShown());
		assertFalse(activity.findViewById(R.id.tv_no_result).isShown());

		((EditText) activity.findViewById(R.id.et_keyword)).setText("采购");
		final ListView result = (ListView) activity.findViewById(R.id.lv_result);
		HSession.waitFor(() -> result.getAdapter().getCount() > 0);
		assertEquals(1, result.getAdapter().getCount());
		assertEquals("材料采购群", ((ImChatGroup) result.getAdapter().getItem(0)).name);

		result.performItemClick(null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("970002", chat.getStringExtra("group_id"));
	}
}
