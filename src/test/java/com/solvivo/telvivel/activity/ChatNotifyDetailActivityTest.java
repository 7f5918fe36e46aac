package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's notice details, after h_test's login and his main screen: a 通知 (notice, purpose tongzhi) that reaches
 * the chat service while the app is in the background raises a notification, whose tap opens the notice's
 * detail: its sender, subject and text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatNotifyDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void aNoticeOpensInItsDetailFromItsNotification() throws Exception {
		HSession.openMain();
		Notification notified = HSession.notification("gcb_notice", "\"command\":\"notice\",\"purpose\":\"tongzhi\",\"form\":\"h:gcb_notice\","
				+ "\"housetitle\":\"例会通知\",\"message\":\"周五下午三点开工地例会\",\"msgContent\":\"{\\\"UserTitle\\\":\\\"工程部\\\"}\"");
		Intent tap = shadowOf(notified.contentIntent).getSavedIntent();
		assertEquals(ChatNotifyDetailActivity.class.getName(),
				AgentApp.getInstance().getPackageManager().resolveActivity(tap, 0).activityInfo.name);

		ChatNotifyDetailActivity shown = Robolectric.buildActivity(ChatNotifyDetailActivity.class, tap).setup().get();
		assertEquals("发件人", ((TextView) shown.findViewById(R.id.tv_r)).getText().toString());
		assertEquals("工程部", ((TextView) shown.findViewById(R.id.tv_notify_sender)).getText().toString());
		assertEquals("例会通知", ((TextView) shown.findViewById(R.id.tv_notify_theme)).getText().toString());
		assertEquals("周五下午三点开工地例会", ((TextView) shown.findViewById(R.id.tv_notify_content)).getText().toString());
	}
}
