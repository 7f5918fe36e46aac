package com.telvivel.command;

import static com.pelmetro.homecloud.HcLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.activity.ChatTabCoustomerListActivity;
import com.calderel.telvivel.activity.ChatTabCoustomerListActivityTest;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.telvivel.activity.ChatContactsSelectorActivity;
import com.telvivel.activity.ChatNotificationListActivity;
import com.telvivel.activity.ChatNotifyDetailActivity;
import com.telvivel.activity.ChatNotifySendActivity;
import com.telvivel.activity.WorkRemindActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * HC's notice and reminder commands (registered after the login on LoginNewActivity): what another
 * user sends over the relay shows in its row of the 消息 tab (the 提醒 row draws its whole text), and a finger on the row opens its list,
 * which loads from the server too; a notice sent from that list reaches a member of the group, whose banner opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class NoticeCommandsTest {

	@Test
	public void aRelayedNoticeOpensTheNoticeList() throws Exception {
		Intent open = tap(theRowOf("{\"command\":\"notice\",\"purpose\":\"tongzhi\",\"form\":\"h:notice_peer\",\"sendto\":\"h:hc_test\","
				+ "\"housetitle\":\"%E6%B6%88%E9%98%B2%E6%A3%80%E6%9F%A5\",\"message\":\"%E6%98%8E%E5%A4%A9\","
				+ "\"msgContent\":\"%7B%22UserTitle%22%3A%22%E7%89%A9%E4%B8%9A%22%7D\",\"messagetime\":\"2026-12-15 09:00:00\"}", "消防检查"));
		assertEquals(ChatNotificationListActivity.class.getName(), open.getComponent().getClassName());

		ChatNotificationListActivity notices = Robolectric.buildActivity(ChatNotificationListActivity.class, open).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.noti_lv);
		waitFor(() -> texts(list).contains("例会通知"));   // the notices the chat server keeps (getNotification)
		assertTrue(texts(list).contains("例会通知"));
		assertTrue(texts(list).contains("消防检查|物业"));
	}

	@Test
	public void aNoticeSentFromTheListReachesItsMemberWhoseBannerOpensIt() throws Exception {
		// hc_test: 消息 → 系统提醒 → + → 发送通知 to 设计部, whose member is hc_tj
		ChatTabCoustomerListActivity tab = messageTab(LoginNewActivityTest.signIn());
		ListView lv = (ListView) tab.findViewById(com.solvivo.chat.comment.R.id.lv);
		HSession.tap(lv.getChildAt(ChatTabCoustomerListActivityTest.rowOf(lv, "系统提醒") - lv.getFirstVisiblePosition()));
		ChatNotificationListActivity notices = Robolectric.buildActivity(ChatNotificationListActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		HSession.tap(notices.findViewById(R.id.ll_header_right));
		ChatNotifySendActivity send = Robolectric.buildActivity(ChatNotifySendActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		HSession.tap(send.findViewById(R.id.iv_add_receiver));
		Intent pick = shadowOf(send).getNextStartedActivity();
		ChatContactsSelectorActivity selector = Robolectric.buildActivity(ChatContactsSelectorActivity.class, pick).setup().get();
		ListView orgs = (ListView) selector.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.contacts_list);
		HSession.tap(JcSession.row(orgs, R.id.contact, "设计部").findViewById(R.id.iv_headquarter));
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		((EditText) send.findViewById(R.id.et_add_theme)).setText("验房通知");
		((EditText) send.findViewById(R.id.et_add_content)).setText("周六上午验房");
		HSession.tap(send.findViewById(R.id.ll_header_right));
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the screen closes a second after the answer
			return send.isFinishing();
		});

		// hc_tj logs in; his chat gets the notice, and a finger on its banner opens it in HC's 通知 detail, from hc_test's name
		HcLogin.login("hc_tj", "hc_tj123");
		ServiceController<TelviVel_ChatService> service = null;
		for (Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); s != null; s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
			service = TelviVel_ChatService.class.getName().equals(s.getComponent().getClassName()) ? Robolectric.buildService(TelviVel_ChatService.class, s) : service;
		}
		service.create().startCommand(0, 1);
		NotificationManager bar = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(bar).getAllNotifications().isEmpty());
		service.destroy();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(bar).getAllNotifications().get(0).contentIntent.send();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatNotifyDetailActivity.class.getName(), tapped.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
		ChatNotifyDetailActivity shown = Robolectric.buildActivity(ChatNotifyDetailActivity.class, tapped).setup().get();
		assertEquals("测试顾问", ((TextView) shown.findViewById(R.id.tv_notify_sender)).getText().toString());
		assertEquals("验房通知", ((TextView) shown.findViewById(R.id.tv_notify_theme)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRelayedWorkAlertOpensTheReminders() throws Exception {
		View row = theRowOf("{\"command\":\"decoration_notice\",\"purpose\":\"zxb_workAlert\",\"form\":\"h:remind_peer\","
				+ "\"sendto\":\"h:hc_test\",\"housetitle\":\"%E6%B0%B4%E7%94%B5%E9%AA%8C%E6%94%B6\",\"msgContent\":\"7001\","
				+ "\"messagetime\":\"2026-12-15 09:00:00\"}", "水电验收");
		// the 提醒 row draws the whole 水电验收 on its one line
		TextView preview = textView(row, "水电验收");
		Layout line = preview.getLayout();
		assertTrue(preview.isShown());
		assertEquals(0, line.getEllipsisCount(0));
		assertEquals("水电验收", line.getText().subSequence(line.getLineStart(0), line.getLineEnd(0)).toString());
		assertTrue(line.getLineWidth(0) + " px of text in " + preview.getWidth() + " px",
				line.getLineWidth(0) <= preview.getWidth() - preview.getTotalPaddingLeft() - preview.getTotalPaddingRight());
		Intent open = tap(row);
		assertEquals(WorkRemindActivity.class.getName(), open.getComponent().getClassName());

		WorkRemindActivity reminders = Robolectric.buildActivity(WorkRemindActivity.class, open).setup().get();
		assertFalse("the logged-in user was sent to the login", reminders.isFinishing());
		ListView list = (ListView) reminders.findViewById(R.id.xList);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the first page is asked for after a second
			return texts(list).contains("望京花园3-1201|水电|待办提醒");
		});
		assertTrue(texts(list).contains("远洋山水5-602|油漆|跟进提醒"));
	}

	@Test
	public void aFollowUpReminderTappedFirstLeavesTheRemindersOpen() throws Exception {
		// hc_test opens 工作提醒 and his first tap is on the 跟进 row (WarnType 2), which opens no screen
		LoginNewActivityTest.signIn();
		WorkRemindActivity reminders = Robolectric.buildActivity(WorkRemindActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WorkRemindActivity.class)).setup().get();
		ListView list = (ListView) reminders.findViewById(R.id.xList);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the first page is asked for after a second
			return texts(list).contains("远洋山水5-602|油漆|跟进提醒");
		});
		HSession.tap(JcSession.row(list, R.id.tv_gongdi_name, "远洋山水5-602"));
		assertFalse(reminders.isFinishing());
	}

	/** The chat tabs a test opened: they observe the chat singletons, so a late message would lay them out in the next test. */
	private static final List<ActivityController<ChatTabCoustomerListActivity>> opened = new ArrayList<>();

	@After
	public void closeTabs() {
		for (ActivityController<ChatTabCoustomerListActivity> tab : opened)
			tab.pause().stop().destroy();
		opened.clear();
		HSession.settle();
	}

	/** The 消息 tab of the tabs the Intent opens. */
	private static ChatTabCoustomerListActivity messageTab(Intent tabs) {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		opened.add(Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				shadowOf(host.getSpecByTag(MainTabActivity.TAB_MESSAGE)).getContentAsIntent()).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** A finger on that row of the 消息 tab: the intent it starts. */
	private static Intent tap(View row) {
		HSession.tap(row);
		return shadowOf(opened.get(opened.size() - 1).get()).getNextStartedActivity();
	}

	/** hc_test logs in and another user sends the message: its row of the 消息 tab, as laid out. */
	private static View theRowOf(String message, String shown) throws Exception {
		Intent tabs = LoginNewActivityTest.signIn();
		ServiceController<TelviVel_ChatService> service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		ChatTabCoustomerListActivityTest.Peer peer = new ChatTabCoustomerListActivityTest.Peer("h:notice_peer");
		assertTrue(peer.connectBlocking(10, TimeUnit.SECONDS));
		peer.send(message);

		ChatTabCoustomerListActivity tab = messageTab(tabs);
		ListView lv = (ListView) tab.findViewById(com.solvivo.chat.comment.R.id.lv);
		int row = ChatTabCoustomerListActivityTest.rowOf(lv, shown);
		peer.closeBlocking();
		service.destroy();
		assertTrue("the message is not in the tab", row > 0);
		return lv.getChildAt(row - lv.getFirstVisiblePosition());
	}

	/** The TextView of a view tree that shows that text, or null. */
	private static TextView textView(View v, String text) {
		TextView found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? (TextView) v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = textView(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				sb.append(texts(lv.getAdapter().getView(i, null, lv)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
