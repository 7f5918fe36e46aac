package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.solvivo.home.HSession;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's chat fast-reply settings (常用语设置, from the chat screen's 设置常用语): the auto-reply tip the
 * chat server keeps (getAutoReplyTip) is shown without its [自动回复] marker, and an edited tip is
 * sent back (setAutoReplyTip) and kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatFastReplyActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheServersAutoReplyAndSavesAnEditedOne() throws Exception {
		JcSession.login();
		// as ChatActivity's 设置常用语 opens it: no extras
		Intent intent = new Intent(AgentApp.getInstance(), ChatFastReplyActivity.class);
		ChatFastReplyActivity activity = Robolectric.buildActivity(ChatFastReplyActivity.class, intent).setup().get();
		final TextView tip = (TextView) activity.findViewById(R.id.tv_autoreply);
		JcSession.waitFor(() -> tip.getText().length() > 0);
		assertEquals("您好，我正在工地，稍后回复您", tip.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());

		// the footer's 编辑 (the phrase rows have their own tv_edit)
		HSession.tap(((View) tip.getParent()).findViewById(R.id.tv_edit));
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_chat_custom_dialog_content)).setText("今天休息，明天联系您");
		edit.findViewById(R.id.tv_chat_custom_dialog_right).performClick();
		JcSession.waitFor(() -> kept().contains("今天休息，明天联系您"));
		assertEquals("今天休息，明天联系您", tip.getText().toString());
		String kept = kept();
		assertTrue(kept, kept.contains("今天休息，明天联系您") && kept.replace(" ", "").contains("\"close\":\"0\""));
	}

	private static String kept() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/chatAutoReply").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
