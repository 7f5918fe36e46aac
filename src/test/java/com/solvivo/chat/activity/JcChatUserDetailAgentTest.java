package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.service.TelviVel_ChatService;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's chat user details (个人资料), opened from the colleagues list for a colleague who is no friend
 * yet: the profile the chat interface answers (IM_UserInfo) is shown and adding is offered; 加入黑名单 and
 * 移除黑名单 (the socket's movetoteam and deletebuddy) change what the chat server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChatUserDetailAgentTest {
	private ServiceController<TelviVel_ChatService> service;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		if (service != null)
			service.destroy();
		JcSession.settle();
	}

	@Test
	public void showsTheProfileOfAColleagueAndOffersToAddHim() {
		JcSession.login();
		ChatUserDetailAgentActivity activity = open();
		final TextView org = (TextView) activity.findViewById(R.id.tv_gsbm);
		JcSession.waitFor(() -> "工程部".equals(org.getText().toString()));
		assertEquals("工程部", org.getText().toString());
		assertEquals("周工长", ((TextView) activity.findViewById(R.id.chat_user_userdetail_info_friends_tv_username))
				.getText().toString());
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_dq)).getText().toString());
		assertEquals("十年水电施工经验", ((TextView) activity.findViewById(R.id.tv_grjj)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_addFriend).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_call).getVisibility());
	}

	/** Each answer closes the progress dialog with its toast; 移除黑名单 also closes the page. */
	@Test
	public void aBlacklistedColleagueIsKeptAndRemovedByTheServer() throws Exception {
		Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(AgentApp.getInstance()).getNextStartedService()).create().startCommand(0, 1);
		JcSession.waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		ChatUserDetailAgentActivity activity = open();
		JcSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		choose(activity, "加入黑名单");
		JcSession.waitFor(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(JcSession.store("chatFriends").contains("\"friend\":\"h:jts_zhou\",\"groupname\":\"黑名单\""));
		choose(activity, "移除黑名单");
		JcSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && activity.isFinishing()
				&& !JcSession.store("chatFriends").contains("h:jts_zhou"));
	}

	/** The colleague h:jts_zhou's page, as the colleagues list opens it. */
	private static ChatUserDetailAgentActivity open() {
		Intent intent = new Intent(AgentApp.getInstance(), ChatUserDetailAgentActivity.class);
		intent.putExtra("fromActivity", "TongshiListActivity");
		intent.putExtra("agentName", "h:jts_zhou");
		return Robolectric.buildActivity(ChatUserDetailAgentActivity.class, intent).setup().get();
	}

	/** A finger on the header's menu item of that title, then on the 确定 of the popup it opens. */
	private static void choose(ChatUserDetailAgentActivity activity, String title) {
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (title.equals(((TextView) menu.getChildAt(i).findViewById(R.id.iv_pop_add_title)).getText().toString()))
				HSession.tap(menu.getChildAt(i));
		HSession.tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok));
	}
}
