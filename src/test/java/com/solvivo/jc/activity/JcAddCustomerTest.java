package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.client.ui.NoQRcodeAddClientActivity;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Adding a customer from J's order tab: 添加 opens AddCustomerActivity, 手动添加 the form; the
 * name, phone and city are posted (AddCustomer) and, back on the order tab, the new customer is
 * listed, in his city's filter too, and his hub works as a seeded order's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcAddCustomerTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void postedCustomerShowsOnTheOrderTab() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		MainActivity activity = main.get();
		JcSession.awaitHome(activity);
		HSession.tap(((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(1));
		final ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		JcSession.waitFor(() -> JcSession.count(list) > 0);

		HSession.tap(activity.findViewById(R.id.rl_add));
		Intent toAdd = shadowOf(activity).getNextStartedActivity();
		assertNotNull("添加 opened nothing", toAdd);
		AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class, toAdd).setup().get();
		HSession.tap(add.findViewById(R.id.manual_add));
		Intent toForm = shadowOf(add).getNextStartedActivity();
		assertEquals(NoQRcodeAddClientActivity.class.getName(), toForm.getComponent().getClassName());

		final NoQRcodeAddClientActivity form = Robolectric.buildActivity(NoQRcodeAddClientActivity.class, toForm).setup().get();
		JcSession.waitFor(() -> false == form.isFinishing() && form.findViewById(R.id.btn_confirm) != null);
		((EditText) form.findViewById(R.id.et_name)).setText("测试孙先生");
		((EditText) form.findViewById(R.id.et_phone)).setText("13911112222");
		// a finger on the laid-out 城市 opens the picker: province, city, district
		Thread.sleep(600); // the form ignores a click within 500 ms of the last one
		HSession.tap(form.findViewById(R.id.tv_city));
		ViewGroup picker = (ViewGroup) shadowOf(form.getApplication()).getLatestPopupWindow().getContentView();
		HSession.tap(JcSession.row((ListView) picker.getChildAt(0), android.R.id.text1, "北京"));
		HSession.tap(JcSession.row((ListView) picker.getChildAt(1), android.R.id.text1, "北京"));
		HSession.tap(JcSession.row((ListView) picker.getChildAt(2), android.R.id.text1, "朝阳区"));
		assertEquals("北京 北京 朝阳区", ((EditText) form.findViewById(R.id.tv_city)).getText().toString());
		Thread.sleep(600);
		HSession.tap(form.findViewById(R.id.btn_confirm));
		JcSession.waitFor(() -> form.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		main.pause().resume();
		JcSession.waitFor(() -> contains(list, "测试孙先生"));
		assertTrue("the new customer is not on the order tab", contains(list, "测试孙先生"));
		// the tab's 城市 filter: 北京 (李女士 of 上海 leaves) lists him, in the city he was added in
		assertTrue(contains(list, "李女士"));
		HSession.tap(activity.findViewById(R.id.rl_city));
		HSession.tap(JcSession.row((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), android.R.id.text1, "北京"));
		JcSession.waitFor(() -> !contains(list, "李女士"));
		assertTrue("the new customer is not in his city", contains(list, "测试孙先生"));
	}

	/**
	 * The customer just added has the owner's 邀请下载 words as the seeded ones have: from his row of the 客户 tab, the
	 * hub's icon (Isload 0) opens the dialog that names him and the SMS it sends him.
	 */
	@Test
	public void theAddedCustomerIsInvitedToDownloadTheApp() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		MainActivity activity = main.get();
		JcSession.awaitHome(activity);
		HSession.tap(((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(1));
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		add(activity, "冯先生", "13911113333");

		main.pause().resume();
		HSession.tap(JcSession.rowStartingWith(list, "冯先生"));
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) hub.findViewById(R.id.lv);
		JcSession.waitFor(() -> rows.findViewById(R.id.iv_if_downapp) != null);
		HSession.tap(rows.findViewById(R.id.iv_if_downapp));
		Dialog invite = ShadowDialog.getLatestDialog();
		assertEquals("冯先生还没有下载业主App", ((TextView) invite.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals("冯先生您好，您的装修进度、验收和账单都可在业主App中随时查看，欢迎下载。",
				((TextView) invite.findViewById(R.id.tv_dialog_content)).getText().toString());
	}

	/**
	 * Each customer j_demo adds is an order like the seeded unsigned ones (OrderLogic and PayInfo hold it, as 张先生's 7001):
	 * from his row of the 客户 tab, his hub opens with no toast (no 订单不存在), its 更多 offers what 7001's offers
	 * (申请开工 too), and its 项目收款 shows the collection screen with nothing collected, not the network-failure words;
	 * his 完善客情 and 派活 work as 7001's (assertDetailsAndCrewKept).
	 */
	@Test
	public void eachAddedCustomersHubWorksAsASeededOrdersDoes() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		MainActivity activity = main.get();
		JcSession.awaitHome(activity);
		HSession.tap(((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(1));
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		add(activity, "韩先生", "13911114444");
		add(activity, "邓女士", "13911115555");
		main.pause().resume();
		assertDetailsAndCrewKept(assertHubAsSeeded(activity, list, "韩先生"), "韩先生", "13911114444");
		assertDetailsAndCrewKept(assertHubAsSeeded(activity, list, "邓女士"), "邓女士", "13911115555");
	}

	/**
	 * The customer's row of the 客户 tab (J's main screen or H's) opens his hub with no toast, whose 更多 offers what
	 * 张先生's (7001) offers and whose 项目收款 shows a collection to start, nothing set or collected yet.
	 */
	public static CustomerDetailsActivity assertHubAsSeeded(Activity main, ListView list, String name) {
		int toasts = ShadowToast.shownToastCount();
		HSession.tap(JcSession.rowStartingWith(list, name));
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		// the buttons drawn once OrderLogic answers, the loading page (which takes a finger while shown) gone
		JcSession.waitFor(() -> power.getChildCount() > 0 && !hub.findViewById(R.id.rl_load).isShown());
		assertEquals(name + "'s hub: " + ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
		assertEquals("定金|项目收款|工地巡检|更多|", JcSession.texts(power));
		HSession.tap(power.getChildAt(3));
		assertEquals("完善客情|添加跟进|派活|申请开工|签到|材料申请|",
				JcSession.texts(shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView()));

		HSession.tap(power.getChildAt(1));
		Intent toPay = shadowOf(hub).getNextStartedActivity();
		assertNotNull("项目收款 opened nothing", toPay);
		ProjectPaymentActivity pay = Robolectric.buildActivity(ProjectPaymentActivity.class, toPay).setup().get();
		TextView unpaid = (TextView) pay.findViewById(R.id.tv_unpay_integer);
		JcSession.waitFor(() -> unpaid.getText().length() > 0 || "网络连接失败，请检查网络设置后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(name + "'s 项目收款: " + ShadowToast.getTextOfLatestToast(), "0", unpaid.getText().toString());
		assertFalse("点击重新加载 shows", pay.findViewById(R.id.rl_load_error).isShown());
		assertEquals("发起支付", ((TextView) pay.findViewById(R.id.bt_start_pay)).getText().toString());
		return hub;
	}

	/**
	 * An added customer's hub: 更多 → 完善客情 opens with the name and phone he was added with (not closed at once), an
	 * area typed and 保存 (保存成功) shows on reopening; 更多 → 派活 lists nobody on the order and 7001's pool, and a
	 * worker of the pool chosen and 完成 is on the order when 派活 is opened again.
	 */
	public static void assertDetailsAndCrewKept(CustomerDetailsActivity hub, String name, String phone) {
		ClientDetailActivity details = more(hub, "完善客情", ClientDetailActivity.class);
		EditText area = (EditText) details.findViewById(R.id.et_area);
		JcSession.waitFor(() -> ((EditText) details.findViewById(R.id.et_clientname)).getText().length() > 0 || details.isFinishing());
		assertFalse(name + "'s 完善客情 closed", details.isFinishing());
		assertEquals(name, ((EditText) details.findViewById(R.id.et_clientname)).getText().toString());
		assertEquals(phone, ((TextView) details.findViewById(R.id.tv_clientphone)).getText().toString());
		area.setText("96");
		HSession.tap(details.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> details.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		ClientDetailActivity again = more(hub, "完善客情", ClientDetailActivity.class);
		JcSession.waitFor(() -> ((EditText) again.findViewById(R.id.et_area)).getText().length() > 0);
		assertEquals("96", ((EditText) again.findViewById(R.id.et_area)).getText().toString());

		AssigningTaskActivity crew = more(hub, "派活", AssigningTaskActivity.class);
		GridView onOrder = (GridView) crew.findViewById(R.id.gv_select_members);
		GridView pool = (GridView) crew.findViewById(R.id.gv_unselected_members);
		JcSession.waitFor(() -> pool.getChildCount() == 3);
		assertEquals("吴电工|郑瓦工|周木工|", names(pool));
		assertEquals(1, onOrder.getChildCount()); // the add tile alone
		HSession.tap(onOrder.getChildAt(0).findViewById(R.id.iv_head));
		HSession.tap(pool.getChildAt(2).findViewById(R.id.iv_delect)); // 周木工's mark
		HSession.tap(crew.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> pool.getChildCount() == 2);
		AssigningTaskActivity reopened = more(hub, "派活", AssigningTaskActivity.class);
		GridView kept = (GridView) reopened.findViewById(R.id.gv_unselected_members);
		JcSession.waitFor(() -> kept.getChildCount() == 2);
		assertEquals("周木工|", names((GridView) reopened.findViewById(R.id.gv_select_members)));
		assertEquals("吴电工|郑瓦工|", names(kept));
	}

	/** The names a grid of workers shows, each followed by '|'. */
	private static String names(GridView workers) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < workers.getChildCount(); i++) {
			TextView name = (TextView) workers.getChildAt(i).findViewById(R.id.tv_name);
			sb.append(name.isShown() ? name.getText() + "|" : "");
		}
		return sb.toString();
	}

	/** The hub's 更多, then the row of that name in the list it pops up: the screen it opens. */
	static <T extends Activity> T more(CustomerDetailsActivity hub, String name, Class<T> screen) {
		HSession.awaitAnswers();
		HSession.tap(((ViewGroup) hub.findViewById(R.id.ll_power)).getChildAt(3));
		ListView rows = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		HSession.tap(JcSession.row(rows, R.id.tv_cuspop, name).findViewById(R.id.ll_cuspop));
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** 添加 → 手动添加 on the 客户 tab, the form filled (北京 北京 朝阳区) and 确定 tapped: the customer is added. */
	public static void add(Activity main, String name, String phone) throws Exception {
		HSession.tap(main.findViewById(R.id.rl_add));
		AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		HSession.tap(add.findViewById(R.id.manual_add));
		NoQRcodeAddClientActivity form = Robolectric.buildActivity(NoQRcodeAddClientActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_phone)).setText(phone);
		Thread.sleep(600); // the form ignores a click within 500 ms of the last one
		HSession.tap(form.findViewById(R.id.tv_city));
		ViewGroup picker = (ViewGroup) shadowOf(form.getApplication()).getLatestPopupWindow().getContentView();
		HSession.tap(JcSession.row((ListView) picker.getChildAt(0), android.R.id.text1, "北京"));
		HSession.tap(JcSession.row((ListView) picker.getChildAt(1), android.R.id.text1, "北京"));
		HSession.tap(JcSession.row((ListView) picker.getChildAt(2), android.R.id.text1, "朝阳区"));
		Thread.sleep(600);
		HSession.tap(form.findViewById(R.id.btn_confirm));
		JcSession.waitFor(() -> form.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	private static boolean contains(ListView list, String name) {
		ListAdapter a = JcSession.rows(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (name.equals(((CustomersListBean.Orderlist) a.getItem(i)).yzownername)) {
				return true;
			}
		}
		return false;
	}
}
