package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.solvivo.chat.command.CommandZTiXing;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.CustomerDetailsActivity;
import com.solvivo.jc.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * J's system messages (系统消息): a decoration_notice the chat service receives for the assistant
 * (purpose zxb_secretary) is stored by its command; the chat list's entry opens the system messages,
 * which list it, and its text opens the order it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSystemMessageTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNoticeReceivedIsListedAndOpensItsOrder() throws Exception {
		// the main screen registers J's chat commands
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		JcSession.awaitHome(main);
		TelviVel notice = new TelviVel("{\"command\":\"decoration_notice\",\"purpose\":\"zxb_secretary\","
				+ "\"form\":\"zxb_secretary\",\"sendto\":\"j:j_demo\",\"message\":\"您有一位新客户待跟进\","
				+ "\"msgContent\":\"7001\",\"messagetime\":\"2026-12-14 10:20:00\",\"type\":\"jc\"}");
		// as the chat service routes a message it receives
		Command command = CommandControl.getCommandEntityByCommand(notice);
		assertTrue(String.valueOf(command), command instanceof CommandZTiXing);
		command.getChatFromService(notice);
		// the chat list's entry of the assistant
		command.jumpChatListActivityItem(main, notice);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SystemMessageActivity.class.getName(), open.getComponent().getClassName());

		SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class, open).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv);
		assertEquals(1, JcSession.count(list));
		// the listed notice, with no 您暂时没有消息 above it
		assertFalse(activity.findViewById(R.id.rl_none).isShown());
		View row = JcSession.rows(list).getView(0, null, list);
		TextView text = (TextView) row.findViewById(R.id.tv_notification);
		assertEquals("您有一位新客户待跟进", text.getText().toString());
		HSession.tap(JcSession.row(list, R.id.tv_notification, "您有一位新客户待跟进").findViewById(R.id.tv_notification));
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomerDetailsActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("7001", order.getStringExtra("orderId"));
	}
}
