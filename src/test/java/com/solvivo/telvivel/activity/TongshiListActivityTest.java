package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * H's colleague list (同事, from the chat box's contacts header, after the login): the colleagues the server answers
 * (MyColleaguesList) are listed, and a row opens the colleague's details under "h:" + IMUserName, which
 * show the profile the chat interface answers (IM_UserInfo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class TongshiListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheColleaguesAndOpensTheDetailOfARow() throws Exception {
		// the login, 消息, its 通讯录 and the 同事 row
		MainActivity home = HSession.openMain();
		HSession.tap(((ViewGroup) home.findViewById(R.id.tab)).getChildAt(2));
		ChatTabCoustomerListActivity box = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		((RadioButton) box.findViewById(R.id.rbtn_haoyou_list)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTabHost host = Shadow.extract(box.getTabHost());
		ChatCustomerListActivity contacts = Robolectric.buildActivity(ChatCustomerListActivity.class,
				shadowOf(host.getCurrentTabSpec()).getContentAsIntent()).setup().get();
		HSession.tap(contacts.findViewById(R.id.rl_function_tongshi));
		TongshiListActivity activity = Robolectric.buildActivity(TongshiListActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_tongshi);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("周工长", ((TextView) first.findViewById(R.id.tv_menu_child)).getText().toString());

		list.performItemClick(first, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatUserDetailAgentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("h:jts_zhou", detail.getStringExtra("agentName"));
		// the colleague's profile the chat interface answers (IM_UserInfo)
		ChatUserDetailAgentActivity profile = Robolectric.buildActivity(ChatUserDetailAgentActivity.class, detail).setup().get();
		TextView org = (TextView) profile.findViewById(R.id.tv_gsbm);
		HSession.waitFor(() -> "工程部".equals(org.getText().toString()));
		assertEquals("工程部", org.getText().toString());
		assertEquals("北京", ((TextView) profile.findViewById(R.id.tv_dq)).getText().toString());
		assertEquals("十年水电施工经验", ((TextView) profile.findViewById(R.id.tv_grjj)).getText().toString());
		// let the list's requests end before the next test
		deadline = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 添加 on a colleague's row while the chat is not connected: the progress closes and the failure is said. */
	@Test
	public void anAddWithoutTheChatConnectedSaysItFailed() throws Exception {
		MainActivity home = HSession.openMain();
		HSession.tap(((ViewGroup) home.findViewById(R.id.tab)).getChildAt(2));
		ChatTabCoustomerListActivity box = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		((RadioButton) box.findViewById(R.id.rbtn_haoyou_list)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTabHost host = Shadow.extract(box.getTabHost());
		ChatCustomerListActivity contacts = Robolectric.buildActivity(ChatCustomerListActivity.class,
				shadowOf(host.getCurrentTabSpec()).getContentAsIntent()).setup().get();
		HSession.tap(contacts.findViewById(R.id.rl_function_tongshi));
		TongshiListActivity activity = Robolectric.buildActivity(TongshiListActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_tongshi);
		HSession.tap(JcSession.row(list, R.id.tv_menu_child, "周工长").findViewById(R.id.tv_add_not));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("添加失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		HSession.settle();
	}
}
