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
import com.solvivo.home.HSession;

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
		HSession.login();
	}

	@Test
	public void showsTheOrdersFollowUpsAndItsAddFormPostsTheStageAndText() throws Exception {
		// Only CustomerDetailActivity opens this screen, and only screens that no screen opens
		// (IntentCustomerActivity, ContractCustomerActivity, CustomerManageActivity) open that; so the
		// test opens it with the customer CustomerDetailActivity gives it.
		GjUserDetail detail = new GjUserDetail();
		detail.orderid = "7311";
		detail.ownername = "钱先生";
		detail.estatename = "测试花园";
		detail.orderstatename = "已量房";
		detail.isintentuser = "1";
		// Opened by Intent after the login: only CustomerDetailActivity starts FollowDetailActivity, and nothing the program reaches opens it.
		Intent intent = new Intent();
		intent.setClass(app, FollowDetailActivity.class);
		intent.putExtra("GjUserDetail", detail);
		final FollowDetailActivity activity = Robolectric.buildActivity(FollowDetailActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.follow_lv);
		HSession.waitFor(() -> list.getAdapter().getCount() > 0);

		// Only this order's entry, with its sender and place; the header shows the customer.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("钱先生", ((TextView) activity.findViewById(R.id.follow_name)).getText().toString());
		assertEquals("测试花园", ((TextView) activity.findViewById(R.id.follow_poupan)).getText().toString());
		View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("约好周六上门量房", ((TextView) row.findViewById(R.id.follow_message)).getText().toString());
		assertEquals("来自管家  测试管家发送", ((TextView) row.findViewById(R.id.follow_from)).getText().toString());
		assertEquals("09:30:00", ((TextView) row.findViewById(R.id.follow_time)).getText().toString());

		HSession.tap(activity.findViewById(R.id.follow_btn_tianjia));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FollowAddGandSActivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals("7311", next.getStringExtra("orderid"));
		ArrayList<GenjinStateInfo> stages = next.getParcelableArrayListExtra("gjlist");
		assertEquals(2, stages.size());
		assertEquals("已出方案", stages.get(1).stagename);
		ActivityController<FollowAddGandSActivityNew> controller = Robolectric
				.buildActivity(FollowAddGandSActivityNew.class, next).setup();
		final FollowAddGandSActivityNew form = controller.get();
		// What the system sends a connectivity receiver when it registers.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// Pick the first stage in the picker, write the follow-up, send it.
		form.findViewById(R.id.tv_statecelect).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btn_ok).performClick();
		assertEquals("已量房", ((EditText) form.findViewById(R.id.tv_statecelect)).getText().toString());
		((EditText) form.findViewById(R.id.tv_flgsnewcontent)).setText("方案已发给业主确认");
		form.findViewById(R.id.btn_addgenjin).performClick();
		HSession.waitFor(form::isFinishing);

		assertTrue(form.isFinishing());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(form).getResultCode());
		String stored = read(base + "/standin/store/hGenjin");
		int at = stored.indexOf("方案已发给业主确认");
		String record = stored.substring(stored.lastIndexOf('{', at), stored.indexOf('}', at));
		assertTrue(stored, record.contains("\"followstageid\":\"31\"") && record.contains("\"orderid\":\"7311\"")
				&& record.contains("10001"));
		controller.destroy();
	}

	@Test
	public void aTeamMembersCustomerShowsTheOrdersFollowUps() throws Exception {
		// From a team member's customer list (PersonDetailsActivity, which only RankActivity opens, and
		// only ManagerActivity opens that, which no screen opens), a signed customer.
		QianYueKeHu customer = new QianYueKeHu();
		customer.ownertype = "1";
		customer.orderid = "7311";
		customer.ownername = "钱先生";
		customer.genjinstagename = "已量房";
		// Opened by Intent after the login: only PersonDetailsActivity starts KeHuDetailActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(app, KeHuDetailActivity.class);
		intent.putExtra("kehu2", customer);
		intent.putExtra("gjsoufunid", "10002");
		KeHuDetailActivity activity = Robolectric.buildActivity(KeHuDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.follow_lv);
		HSession.waitFor(() -> list.getFooterViewsCount() > 0);

		assertEquals("钱先生", ((TextView) activity.findViewById(R.id.tv_item_name)).getText().toString());
		// The order's seeded entry comes last (the other test adds a newer one to this order).
		View row = list.getAdapter().getView(list.getCount() - list.getFooterViewsCount() - 1, null, new FrameLayout(activity));
		assertEquals("约好周六上门量房", ((TextView) row.findViewById(R.id.follow_message)).getText().toString());
		assertEquals("测试花园东门", ((TextView) row.findViewById(R.id.follow_place)).getText().toString());
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
