package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.calderel.zxchatz.command.CommandControl;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * J's chat notices (通知): sending one to a department picked in the org tree (ChatNotifySendActivity
 * with ChatContactsSelectorActivity: IM_OrgInfo, IM_BlockMsg, then sendNotification), which then shows in the
 * sender's list of sent notices (getNotification) and reaches a member of the department (his banner opens it), and a
 * notice of the list opened in its detail, and a second notice tapped while the detail is open shown in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChatNotifyTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private ServiceController<TelviVel_ChatService> chat;

	@After
	public void settle() {
		if (chat != null) {
			chat.destroy();
		}
		JcSession.settle();
	}

	@Test
	public void sendsANoticeToTheDepartmentPickedInTheOrgTree() throws Exception {
		JcSession.login();
		// the sent notices' list, which a received notice's chat row opens (none has come here); its header button opens the form
		ActivityController<ChatNotificationListActivity> notices = Robolectric.buildActivity(ChatNotificationListActivity.class,
				new Intent(AgentApp.getInstance(), ChatNotificationListActivity.class)).setup();
		HSession.tap(notices.get().findViewById(R.id.ll_header_right));
		Intent form = shadowOf(notices.get()).getNextStartedActivity();
		notices.pause();
		ChatNotifySendActivity send = Robolectric.buildActivity(ChatNotifySendActivity.class, form).setup().get();
		// a finger on the form's receiver icon (收件人) opens the picker
		HSession.tap(send.findViewById(R.id.iv_add_receiver));
		Intent pick = shadowOf(send).getNextStartedActivity();
		assertEquals(ChatContactsSelectorActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("j_demo", pick.getStringExtra("username"));

		// the top level lists the departments; 工程部 has sub-departments
		final ChatContactsSelectorActivity selector = Robolectric.buildActivity(ChatContactsSelectorActivity.class, pick)
				.setup().get();
		final Fragment topLevel = topFragment(selector);
		final ListView top = (ListView) topLevel.getView().findViewById(R.id.contacts_list);
		awaitDone(() -> top.getAdapter() != null && top.getAdapter().getCount() == 2);
		assertEquals(2, top.getAdapter().getCount());
		HSession.tap(JcSession.row(top, R.id.contact, "工程部"));
		// the list answers the tap once its pressed state has passed; 工程部's level then opens over it
		awaitDone(() -> topFragment(selector) != topLevel);
		final Fragment sub = topFragment(selector);
		awaitDone(() -> sub.getView() != null && ((ListView) sub.getView().findViewById(R.id.contacts_list)).getAdapter() != null);
		ListView subList = (ListView) sub.getView().findViewById(R.id.contacts_list);
		// the sub-department's own choice icon on its laid-out row
		HSession.tap(JcSession.row(subList, R.id.contact, "工程一组").findViewById(R.id.iv_headquarter));
		assertTrue(selector.isFinishing());
		Intent chosen = shadowOf(selector).getResultIntent();
		assertEquals("2", chosen.getStringExtra("type"));

		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, chosen);
		assertEquals("工程一组", ((TextView) send.findViewById(R.id.tv_add_receiver)).getText().toString());
		((EditText) send.findViewById(R.id.et_add_theme)).setText("停水通知");
		((EditText) send.findViewById(R.id.et_add_content)).setText("明天上午工地停水");
		HSession.tap(send.findViewById(R.id.ll_header_right));
		awaitDone(() -> send.isFinishing());
		assertTrue(send.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		String sent = store("jChatMassMessages");
		assertTrue(sent, sent.contains("停水通知") && sent.contains("8011,2"));
		final String[] im = new String[1];
		awaitDone(() -> (im[0] = store("chatSentNotifications")).contains("停水通知"));
		assertTrue(im[0], im[0].contains("停水通知"));
		// back on the list: the sent notice is among the sender's (getNotification)
		notices.resume();
		View mine = JcSession.row((ListView) notices.get().findViewById(R.id.noti_lv), R.id.tv_content, "停水通知");
		assertEquals("工程一组", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());

		// j_rank, a member of 工程一组, logs in: his chat (started by the main screen) gets the notice
		Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup();
		for (Intent s = shadowOf(AgentApp.getInstance()).getNextStartedService(); s != null; s = shadowOf(AgentApp.getInstance()).getNextStartedService()) {
			if (TelviVel_ChatService.class.getName().equals(s.getComponent().getClassName())) {
				chat = Robolectric.buildService(TelviVel_ChatService.class, s).create().startCommand(0, 1);
			}
		}
		// its banner (发来一条通知): a finger on it opens the notice in J's own 通知 detail
		NotificationManager bar = (NotificationManager) AgentApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		JcSession.waitFor(() -> !shadowOf(bar).getAllNotifications().isEmpty());
		shadowOf(AgentApp.getInstance()).clearNextStartedActivities();
		shadowOf(bar).getAllNotifications().get(0).contentIntent.send();
		Intent tapped = shadowOf(AgentApp.getInstance()).getNextStartedActivity();
		assertEquals(ChatNotifyDetailActivity.class.getName(), tapped.resolveActivity(AgentApp.getInstance().getPackageManager()).getClassName());
		ChatNotifyDetailActivity shown = Robolectric.buildActivity(ChatNotifyDetailActivity.class, tapped).setup().get();
		assertEquals("演示店长", ((TextView) shown.findViewById(R.id.tv_notify_sender)).getText().toString());
		assertEquals("停水通知", ((TextView) shown.findViewById(R.id.tv_notify_theme)).getText().toString());
	}

	@Test
	public void aNoticeOfTheListOpensInItsDetail() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ChatNotificationListActivity.class);
		intent.putExtra("userkey", "j:j_demo_notice_tongzhi");
		ChatNotificationListActivity activity = Robolectric.buildActivity(ChatNotificationListActivity.class, intent)
				.setup().get();
		View row = JcSession.row((ListView) activity.findViewById(R.id.noti_lv), R.id.tv_content, "例会通知");
		HSession.tap(row);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatNotifyDetailActivity.class.getName(), detail.getComponent().getClassName());

		ChatNotifyDetailActivity shown = Robolectric.buildActivity(ChatNotifyDetailActivity.class, detail).setup().get();
		assertEquals("工程部", ((TextView) shown.findViewById(R.id.tv_notify_sender)).getText().toString());
		assertEquals("例会通知", ((TextView) shown.findViewById(R.id.tv_notify_theme)).getText().toString());
		assertEquals("周五下午三点开工地例会", ((TextView) shown.findViewById(R.id.tv_notify_content)).getText().toString());
	}

	@Test
	public void aNoticeWithoutATitleShowsNoOtherNoticesTitle() throws Exception {
		// the main screen registers J's chat commands; a notice comes in without a title
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		JcSession.awaitHome(main);
		TelviVel notice = new TelviVel("{\"command\":\"notice\",\"purpose\":\"tongzhi\",\"form\":\"j:j_rank\","
				+ "\"sendto\":\"j:j_demo\",\"message\":\"明天停电\",\"msgContent\":\"{}\",\"messagetime\":\"2000-01-01 08:00:00\"}");
		CommandControl.getCommandEntityByCommand(notice).getChatFromService(notice);
		Intent intent = new Intent(AgentApp.getInstance(), ChatNotificationListActivity.class);
		intent.putExtra("userkey", "j:j_demo_notice_tongzhi");
		ChatNotificationListActivity activity = Robolectric.buildActivity(ChatNotificationListActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.noti_lv);
		ListAdapter rows = JcSession.rows(list);
		// the untitled notice, the oldest and so the last, drawn on the row that showed 例会通知
		View titled = JcSession.row(list, R.id.tv_content, "例会通知");
		View row = rows.getView(rows.getCount() - 1, titled, list);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void aSecondNoticeTappedWhileTheDetailIsOpenShowsInIt() throws Exception {
		// the main screen registers J's chat commands; two notices come in, the first is open in its detail
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		JcSession.awaitHome(main);
		TelviVel first = new TelviVel("{\"command\":\"notice\",\"purpose\":\"tongzhi\",\"form\":\"j:j_rank\",\"messageid\":\"n1\","
				+ "\"housetitle\":\"例会通知\",\"message\":\"周五下午三点开工地例会\",\"msgContent\":\"{}\"}");
		TelviVel second = new TelviVel("{\"command\":\"notice\",\"purpose\":\"tongzhi\",\"form\":\"j:j_rank\",\"messageid\":\"n2\","
				+ "\"housetitle\":\"停水通知\",\"message\":\"明天上午工地停水\",\"msgContent\":\"{}\"}");
		ActivityController<ChatNotifyDetailActivity> detail = Robolectric.buildActivity(ChatNotifyDetailActivity.class,
				CommandControl.getCommandEntityByCommand(first).getNotificationIntent(first)).setup();
		// the second one's notification, tapped: it comes to the open detail
		detail.newIntent(CommandControl.getCommandEntityByCommand(second).getNotificationIntent(second));
		assertEquals("停水通知", ((TextView) detail.get().findViewById(R.id.tv_notify_theme)).getText().toString());
		assertEquals("明天上午工地停水", ((TextView) detail.get().findViewById(R.id.tv_notify_content)).getText().toString());
	}

	private static Fragment topFragment(ChatContactsSelectorActivity selector) {
		shadowOf(Looper.getMainLooper()).idle();
		return selector.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Idles the main looper, letting its clock run on (the send screen answers after 1 s), until done; fails after 10 s without it. */
	private static void awaitDone(Callable<Boolean> done) {
		JcSession.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return done.call();
		});
	}

	private static String store(String name) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
