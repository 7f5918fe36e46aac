package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's notice details, after h_test's login: a 通知 (notice, purpose tongzhi) from 工程部 opens in its detail (its
 * sender, subject and text) from the notification it raises while the app is in the background, and from the
 * banner it shows over an open chat; a notice of the sent list (getNotification) opens in its detail with its
 * receivers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatNotifyDetailActivityTest {
	private static final String NOTICE = "\"command\":\"notice\",\"purpose\":\"tongzhi\",\"form\":\"h:gcb_notice\","
			+ "\"housetitle\":\"例会通知\",\"message\":\"周五下午三点开工地例会\",\"msgContent\":\"{\\\"UserTitle\\\":\\\"工程部\\\"}\"";
	private ServiceController<TelviVel_ChatService> service;
	private ActivityController<ChatActivity> chat;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void stop() {
		if (chat != null)
			chat.pause().stop().destroy();
		if (service != null)
			service.destroy();
		HSession.settle();
	}

	/** The detail that intent opens, showing the role, sender or receivers, subject and text given. */
	private static void shows(Intent detail, String role, String who) {
		Activity shown = Robolectric.buildActivity(ChatNotifyDetailActivity.class, detail).setup().get();
		assertEquals(role, ((TextView) shown.findViewById(R.id.tv_r)).getText().toString());
		assertEquals(who, ((TextView) shown.findViewById(R.id.tv_notify_sender)).getText().toString());
		assertEquals("例会通知", ((TextView) shown.findViewById(R.id.tv_notify_theme)).getText().toString());
		assertEquals("周五下午三点开工地例会", ((TextView) shown.findViewById(R.id.tv_notify_content)).getText().toString());
	}

	@Test
	public void aNoticeOpensInItsDetailFromItsNotification() throws Exception {
		HSession.openMain();
		Notification notified = HSession.notification("gcb_notice", NOTICE);
		Intent tap = shadowOf(notified.contentIntent).getSavedIntent();
		assertEquals(ChatNotifyDetailActivity.class.getName(),
				AgentApp.getInstance().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		shows(tap, "发件人", "工程部");
	}

	@Test
	@Config(shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
	public void aNoticeOpensInItsDetailFromTheBannerOverAnOpenChat() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity home = HSession.openMain();
		service = ChatTabCoustomerListActivityTest.chat("h:h_test");
		chat = Robolectric.buildActivity(ChatActivity.class, ChatActivityTest.friendChat(home)).setup();
		HSession.front(chat.get().getComponentName());
		View banner = chat.get().findViewById(R.id.header_add_lin);
		HSession.relay("gcb_notice", NOTICE, () -> banner.isShown() && banner.getHeight() > 0);
		assertEquals("h:gcb_notice : 周五下午三点开工地例会", ((TextView) banner.findViewById(R.id.tv_addview)).getText().toString());
		HSession.tap(banner);
		shows(shadowOf(chat.get()).getNextStartedActivity(), "发件人", "工程部");
	}

	@Test
	public void aSentNoticeOpensInItsDetail() throws Exception {
		HSession.login();
		// opened by Intent: nothing opens H's ChatNotificationListActivity (ChatInit only names it among the chat screens)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatNotificationListActivity.class);
		intent.putExtra("userkey", "h:h_test_notice_tongzhi");
		ActivityController<ChatNotificationListActivity> notices = Robolectric.buildActivity(ChatNotificationListActivity.class, intent).setup();
		ListView list = (ListView) notices.get().findViewById(R.id.noti_lv);
		HSession.waitFor(() -> "例会通知".equals(((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_content)).getText().toString()));
		HSession.tap(list.getChildAt(list.getHeaderViewsCount()));
		shows(shadowOf(notices.get()).getNextStartedActivity(), "收件人", "工程部");
		notices.pause().stop().destroy();
	}

	/** A notice whose msgContent is plain text, not JSON: its detail still shows the subject and text, no sender. */
	@Test
	public void aNoticeOfPlainContentShowsItsSubjectAndText() throws Exception {
		HSession.openMain();
		Notification notified = HSession.notification("gcb_notice", NOTICE.replace("{\\\"UserTitle\\\":\\\"工程部\\\"}", "工程部"));
		shows(shadowOf(notified.contentIntent).getSavedIntent(), "发件人", "");
	}
}
