package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.GenjinStateInfo;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.QianYueKeHu;
import com.solvivo.home.entity.UserInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import standin.StandInServer;

/**
 * A customer's follow-ups (customer details' 跟进详情): the order's entries from OrderGenjinList
 * under the customer's header; 添加跟进 opens the add form with the order and the server's stages,
 * and the form posts the chosen stage and the text as AddFollow2 and returns. A team member's
 * customer (KeHuDetailActivity) shows the same order's follow-ups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class FollowDetailActivityTest {
	private String base;
	private AgentApp app;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		base = StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.realname = "测试管家";
		app.setUserInfo(info);
	}

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsTheOrdersFollowUpsAndOpensTheAddForm() throws Exception {
		GjUserDetail detail = new GjUserDetail();
		detail.orderid = "7311";
		detail.ownername = "钱先生";
		detail.estatename = "测试花园";
		detail.orderstatename = "已量房";
		detail.isintentuser = "1";
		Intent intent = new Intent();
		intent.setClass(app, FollowDetailActivity.class);
		intent.putExtra("GjUserDetail", detail);
		final FollowDetailActivity activity = Robolectric.buildActivity(FollowDetailActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.follow_lv);
		idleUntil(() -> list.getAdapter().getCount() > 0);

		// Only this order's entry, with its sender and place; the header shows the customer.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("钱先生", ((TextView) activity.findViewById(R.id.follow_name)).getText().toString());
		assertEquals("测试花园", ((TextView) activity.findViewById(R.id.follow_poupan)).getText().toString());
		View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("约好周六上门量房", ((TextView) row.findViewById(R.id.follow_message)).getText().toString());
		assertEquals("来自管家  测试管家发送", ((TextView) row.findViewById(R.id.follow_from)).getText().toString());
		assertEquals("09:30:00", ((TextView) row.findViewById(R.id.follow_time)).getText().toString());

		activity.findViewById(R.id.follow_btn_tianjia).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FollowAddGandSActivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals("7311", next.getStringExtra("orderid"));
		ArrayList<GenjinStateInfo> stages = next.getParcelableArrayListExtra("gjlist");
		assertEquals(2, stages.size());
		assertEquals("已出方案", stages.get(1).stagename);
	}

	@Test
	public void aTeamMembersCustomerShowsTheOrdersFollowUps() throws Exception {
		// From a team member's customer list (PersonDetailsActivity), a signed customer.
		QianYueKeHu customer = new QianYueKeHu();
		customer.ownertype = "1";
		customer.orderid = "7311";
		customer.ownername = "钱先生";
		customer.genjinstagename = "已量房";
		Intent intent = new Intent(app, KeHuDetailActivity.class);
		intent.putExtra("kehu2", customer);
		intent.putExtra("gjsoufunid", "10002");
		KeHuDetailActivity activity = Robolectric.buildActivity(KeHuDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.follow_lv);
		idleUntil(() -> list.getFooterViewsCount() > 0);

		assertEquals("钱先生", ((TextView) activity.findViewById(R.id.tv_item_name)).getText().toString());
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("约好周六上门量房", ((TextView) row.findViewById(R.id.follow_message)).getText().toString());
		assertEquals("测试花园东门", ((TextView) row.findViewById(R.id.follow_place)).getText().toString());
	}

	@Test
	public void addFormPostsTheStageAndTextAndCloses() throws Exception {
		ArrayList<GenjinStateInfo> stages = new ArrayList<GenjinStateInfo>();
		stages.add(new GenjinStateInfo("31", "已量房"));
		stages.add(new GenjinStateInfo("32", "已出方案"));
		Intent intent = new Intent(app, FollowAddGandSActivityNew.class);
		intent.putExtra("orderid", "7313");
		intent.putExtra("isintentuser", "1");
		intent.putParcelableArrayListExtra("gjlist", stages);
		ActivityController<FollowAddGandSActivityNew> controller = Robolectric
				.buildActivity(FollowAddGandSActivityNew.class, intent).setup();
		final FollowAddGandSActivityNew activity = controller.get();
		// What the system sends a connectivity receiver when it registers.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// Pick the first stage in the picker, write the follow-up, send it.
		activity.findViewById(R.id.tv_statecelect).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btn_ok).performClick();
		assertEquals("已量房", ((EditText) activity.findViewById(R.id.tv_statecelect)).getText().toString());
		((EditText) activity.findViewById(R.id.tv_flgsnewcontent)).setText("方案已发给业主确认");
		activity.findViewById(R.id.btn_addgenjin).performClick();
		idleUntil(activity::isFinishing);

		assertTrue(activity.isFinishing());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(activity).getResultCode());
		String stored = read(base + "/standin/store/hGenjin");
		assertTrue(stored, stored.contains("方案已发给业主确认") && stored.contains("\"followstageid\":\"31\"")
				&& stored.contains("7313") && stored.contains("10001"));
		controller.destroy();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
