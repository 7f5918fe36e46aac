package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * A group chat's settings, as the chat's settings icon opens them (the chat, group type 2, its
 * number in houseid): the members the server lists (ChatInfo) with the add and delete cells for
 * a member of the group; in delete mode a visitor can be removed (kickVisitor), on the server
 * too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatInstallActivityTest {

	@Test
	public void listsTheMembersAndRemovesTheVisitor() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		Chat chat = new Chat();
		chat.issinglechat = 2;
		chat.houseid = "G5001";
		Intent intent = new Intent(app, ChatInstallActivity.class);
		intent.putExtra("chat", chat);
		ChatInstallActivity activity = Robolectric.buildActivity(ChatInstallActivity.class, intent).setup().get();
		assertEquals("G5001", ((TextView) activity.findViewById(R.id.tv_chatId)).getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.chatInstall_gv);
		long deadline = System.currentTimeMillis() + 10000;
		while (grid.getAdapter().getCount() < 5 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The three members, the add cell and, as there is a visitor, the delete cell.
		assertEquals(5, grid.getAdapter().getCount());
		int visitor = -1;
		for (int i = 0; i < 3; i++) {
			if ("赵访客".equals(name(activity, grid, i))) {
				visitor = i;
			}
		}
		assertTrue("the visitor is not among the members", visitor >= 0);

		HSession.waitFor(() -> grid.getChildCount() == 5); // the cells laid out
		HSession.tap(grid.getChildAt(4).findViewById(R.id.groupchat_logo));
		// the visitor's drawn cell shows its delete mark
		final int shown = visitor;
		HSession.waitFor(() -> grid.getChildAt(shown).findViewById(R.id.groupchat_delete).isShown());
		HSession.tap(grid.getChildAt(shown).findViewById(R.id.groupchat_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!"删除成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Two members and the add cell: with no visitor left the delete cell goes.
		assertEquals(3, grid.getAdapter().getCount());
		String left = read(base + "/standin/store/hChatGroupMembers");
		assertFalse(left, left.contains("58399"));
		assertTrue(left, left.contains("58301"));
	}

	private static View cell(ChatInstallActivity activity, GridView grid, int position) {
		return grid.getAdapter().getView(position, null, new FrameLayout(activity));
	}

	private static String name(ChatInstallActivity activity, GridView grid, int position) {
		return ((TextView) cell(activity, grid, position).findViewById(R.id.groupchat_name)).getText().toString();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
