package com.solvivo.chat.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.fragment.MessageAndListFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

/**
 * J's colleague list (同事列表, the chat address list's header item that AgentApp registers): the
 * colleagues the server answers (MyColleaguesList) are listed under their shown name, a row
 * opens the colleague's detail under the IM name "h:" + IMUserName, and its 添加 asks the chat
 * server to add him (the socket's addbuddy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcTongshiListTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private final List<ServiceController<?>> chats = new ArrayList<>();

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		for (int i = screens.size() - 1; i >= 0; i--)
			screens.get(i).pause().stop().destroy();
		for (ServiceController<?> chat : chats)
			chat.destroy();
		JcSession.settle();
	}

	/**
	 * A finger on the 添加 at the right of a colleague's row: 周工长 is added (正在添加好友... closes on
	 * 添加成功, his row shows 已添加, the chat server keeps the friendship); 小吴, who keeps j_demo in his
	 * 黑名单, refuses: the progress closes on the 添加失败 prompt with its reason alone, whose 确定 closes it,
	 * and his row still offers 添加. The friendship is dropped again (deletebuddy) for the other tests.
	 */
	@Test
	public void aColleagueIsAddedByHisRowsAddAndOneWhoBlacklistedTheUserRefuses() throws Exception {
		ListView list = (ListView) open(screens, chats).findViewById(R.id.lv_tongshi);
		try {
			HSession.tap(JcSession.row(list, R.id.tv_menu_child, "周工长").findViewById(R.id.tv_add_not));
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(JcSession.texts(progress.getWindow().getDecorView()).contains("正在添加好友..."));
			JcSession.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
			View zhou = JcSession.row(list, R.id.tv_menu_child, "周工长");
			assertTrue(zhou.findViewById(R.id.tv_add_already).isShown());
			assertFalse(zhou.findViewById(R.id.tv_add_not).isShown());
			assertTrue(JcSession.store("chatFriends").contains("\"username\":\"h:j_demo\",\"friend\":\"h:jts_zhou\",\"groupname\":\"我的好友\""));

			HSession.tap(JcSession.row(list, R.id.tv_menu_child, "小吴").findViewById(R.id.tv_add_not));
			JcSession.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
					.map(d -> JcSession.texts(d.getWindow().getDecorView())).collect(Collectors.toList())
					.equals(Collections.singletonList("对方拒绝添加好友|对方拒绝添加好友|确定|")));
			Dialog prompt = ShadowDialog.getLatestDialog();
			HSession.tap(JcSession.findButton(prompt.getWindow().getDecorView(), "确定"));
			assertFalse(prompt.isShowing());
			assertTrue(JcSession.row(list, R.id.tv_menu_child, "小吴").findViewById(R.id.tv_add_not).isShown());
			assertFalse(JcSession.store("chatFriends").contains("\"username\":\"h:j_demo\",\"friend\":\"h:jts_wu\""));
		} finally {
			ChatManager.getInstance().getChatSendCallBackManager().deletebuddy("h:jts_zhou", "h:jts_zhou");
			JcSession.waitFor(() -> !JcSession.store("chatFriends").contains("\"username\":\"h:j_demo\",\"friend\":\"h:jts_zhou\""));
		}
	}

	/**
	 * j_demo's login, his chat connected, then a finger on 消息, 通讯录 and its 同事列表 row: the 同事 list
	 * the started Intent opens. Its screens and the chat service are added to those the test closes.
	 */
	static TongshiListActivity open(List<ActivityController<?>> screens, List<ServiceController<?>> chats) {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		screens.add(home);
		MainActivity main = home.get();
		ServiceController<TelviVel_ChatService> service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(AgentApp.getInstance()).getNextStartedService()).create().startCommand(0, 1);
		chats.add(service);
		JcSession.waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2));
		MessageAndListFragment lists = (MessageAndListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		HSession.tap(lists.getView().findViewById(R.id.rbtn_haoyou_list));
		ViewGroup pages = lists.getView_pager();
		ListView address = null;
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i).getLeft() == pages.getScrollX())
				address = (ListView) pages.getChildAt(i).findViewById(R.id.lv);
		HSession.tap(JcSession.row(address, R.id.tv_name, "同事列表"));
		ActivityController<TongshiListActivity> colleagues = Robolectric.buildActivity(TongshiListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		screens.add(colleagues);
		return colleagues.get();
	}
}
