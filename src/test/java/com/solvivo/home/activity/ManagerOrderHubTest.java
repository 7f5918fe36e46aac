package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.AddFollowUpActivity;
import com.solvivo.jc.activity.ApplyStartWorkActivity;
import com.solvivo.jc.activity.AssigningTaskActivity;
import com.solvivo.jc.activity.ClientDetailActivity;
import com.solvivo.jc.activity.CustomerDetailsActivity;
import com.solvivo.jc.activity.MaterialWaybill;
import com.solvivo.jc.entity.BillInfoList;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The classic order hub (J's CustomerDetailsActivity) as H opens it from a row of the 客户 tab, for
 * h_manager (经理) and his customer 吴先生 (order 7041): the role's rights (GetAuths, kind sub) are
 * its buttons, 定金, 项目收款, 工地巡检, the rest under 更多, and each job ends on the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ManagerOrderHubTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	/** The hub's controller and the Intent 吴先生's row opened it with. */
	private ActivityController<CustomerDetailsActivity> controller;
	private Intent order;

	/** h_manager's login, the 客户 tab and 吴先生's row: the hub, once its buttons show. */
	private CustomerDetailsActivity openHub() {
		MainActivity main = HSession.openMain("h_manager", "h_pass135");
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		HSession.waitFor(() -> rowOf(main) >= 0);
		ListView customers = (ListView) main.findViewById(R.id.xlv_customer);
		int row = rowOf(main);
		assertTrue("吴先生 not listed", row >= 0);
		ListAdapter rows = customers.getAdapter();
		rows.getView(row, null, customers).performClick();
		order = shadowOf(main).getNextStartedActivity();
		assertEquals("7041", order.getStringExtra("orderId"));
		return showHub();
	}

	/** The hub of the row's Intent, once its buttons show (the order's details and logic answered). */
	private CustomerDetailsActivity showHub() {
		controller = Robolectric.buildActivity(CustomerDetailsActivity.class, order).setup();
		final ViewGroup power = (ViewGroup) controller.get().findViewById(R.id.ll_power);
		HSession.waitFor(() -> power.getChildCount() > 0);
		return controller.get();
	}

	private static int rowOf(MainActivity main) {
		ListView customers = (ListView) main.findViewById(R.id.xlv_customer);
		ListAdapter rows = customers.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object item = rows.getItem(i);
			if (item instanceof CustomersListBean.Orderlist && "吴先生".equals(((CustomersListBean.Orderlist) item).yzownername)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the hub's right of that name (a button, or its row under 更多); returns the screen it starts, if any. */
	private static Intent option(CustomerDetailsActivity hub, String name) {
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		for (int i = 0; i < power.getChildCount(); i++) {
			if (name.equals(((TextView) power.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) {
				power.getChildAt(i).performClick();
				return shadowOf(hub).getNextStartedActivity();
			}
		}
		power.getChildAt(power.getChildCount() - 1).performClick();
		ListView rows = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popiml);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View item = rows.getAdapter().getView(i, null, rows);
			if (name.equals(((TextView) item.findViewById(R.id.tv_cuspop)).getText().toString())) {
				item.findViewById(R.id.ll_cuspop).performClick();
				return shadowOf(hub).getNextStartedActivity();
			}
		}
		throw new AssertionError("no right " + name);
	}

	@Test
	public void theRolesRightsAreTheHubsButtons() {
		CustomerDetailsActivity hub = openHub();
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < power.getChildCount(); i++) {
			names.add(((TextView) power.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
		}
		power.getChildAt(power.getChildCount() - 1).performClick();
		ListView rows = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popiml);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_cuspop)).getText().toString());
		}
		assertEquals("[定金, 项目收款, 工地巡检, 更多, 完善客情, 添加跟进, 派活, 申请开工, 签到, 材料申请]", names.toString());
	}

	@Test
	public void signingInThenOut() {
		CustomerDetailsActivity hub = openHub();
		final ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		final View shown = power.getChildAt(0);
		option(hub, "签到");
		// the reloaded order's buttons drawn anew
		HSession.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()) && power.getChildAt(0) != shown);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		option(hub, "结束签到");
		View popup = shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView();
		HSession.tap(popup.findViewById(R.id.btn_sign));
		HSession.waitFor(() -> "签出成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("签出成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFollowUpShowsOnTheOrder() {
		CustomerDetailsActivity hub = openHub();
		final AddFollowUpActivity form = Robolectric.buildActivity(AddFollowUpActivity.class, option(hub, "添加跟进")).setup().get();
		final GridView stages = (GridView) form.findViewById(R.id.addfollow_gv);
		HSession.waitFor(() -> stages.getAdapter().getCount() > 0);
		stages.performItemClick(null, 0, 0);
		((EditText) form.findViewById(R.id.addfollow_edit)).setText("电话约业主本周看方案");
		HSession.tap(form.findViewById(R.id.addfollow_sure));
		HSession.waitFor(form::isFinishing);
		controller.pause().resume();
		final ListView list = (ListView) hub.findViewById(R.id.lv);
		HSession.waitFor(() -> followShown(list, "电话约业主本周看方案"));
		assertTrue(followShown(list, "电话约业主本周看方案"));
	}

	private static boolean followShown(ListView list, String content) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			TextView text = row == null ? null : (TextView) row.findViewById(R.id.tv_content);
			if (text != null && content.equals(text.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theCompletedNameIsKept() {
		CustomerDetailsActivity hub = openHub();
		Intent find = option(hub, "完善客情");
		assertEquals("50041", find.getStringExtra("ownersoufunid"));
		final ClientDetailActivity form = Robolectric.buildActivity(ClientDetailActivity.class, find).setup().get();
		final EditText name = (EditText) form.findViewById(R.id.et_clientname);
		HSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("吴先生", name.getText().toString());
		name.setText("吴建国");
		HSession.tap(form.findViewById(R.id.ll_header_right));
		HSession.waitFor(form::isFinishing);
		assertEquals(233, shadowOf(form).getResultCode());

		ClientDetailActivity again = Robolectric.buildActivity(ClientDetailActivity.class, option(hub, "完善客情")).setup().get();
		final EditText shown = (EditText) again.findViewById(R.id.et_clientname);
		HSession.waitFor(() -> shown.getText().length() > 0);
		assertEquals("吴建国", shown.getText().toString());
	}

	/** 更多 → 完善客情 (J's form): each option row opens its own options and the picks are kept. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFormsOptionsArePickedAndKept() {
		com.solvivo.jc.activity.ClientDetailActivityTest.assertOptionsPickedAndKept(openHub());
	}

	@Test
	public void aWorkerOfThePoolIsPutOnTheOrder() {
		AssigningTaskActivity task = Robolectric.buildActivity(AssigningTaskActivity.class, option(openHub(), "派活")).setup().get();
		final GridView workers = (GridView) task.findViewById(R.id.gv_select_members);
		final GridView pool = (GridView) task.findViewById(R.id.gv_unselected_members);
		HSession.waitFor(() -> pool.getAdapter().getCount() == 2);
		// no worker yet: only the add tile
		assertEquals(1, workers.getAdapter().getCount());
		HSession.waitFor(() -> workers.getChildCount() == 1); // the add tile laid out
		HSession.tap(workers.getChildAt(0).findViewById(R.id.iv_head));
		View worker = pool.getAdapter().getView(1, null, pool);
		assertEquals("周木工", ((TextView) worker.findViewById(R.id.tv_name)).getText().toString());
		worker.findViewById(R.id.iv_delect).performClick();
		task.findViewById(R.id.ll_header_right).performClick();
		HSession.waitFor(() -> workers.getAdapter().getCount() == 3);
		assertEquals("周木工", ((TextView) workers.getAdapter().getView(0, null, workers).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(1, pool.getAdapter().getCount());
	}

	@Test
	public void materialsOpenTheOrdersWaybills() {
		Intent materials = option(openHub(), "材料申请");
		assertNotNull("材料申请 opened nothing", materials);
		MaterialWaybill waybills = Robolectric.buildActivity(MaterialWaybill.class, materials).setup().get();
		final ListView bills = (ListView) waybills.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> bills.getAdapter().getItem(bills.getHeaderViewsCount()) instanceof BillInfoList.BillItem);
		BillInfoList.BillItem bill = (BillInfoList.BillItem) bills.getAdapter().getItem(bills.getHeaderViewsCount());
		assertEquals("9041", bill.BillID);
		// 共N件材料: the pieces of the bill's products (10 + 20)
		assertEquals("共30件材料", ((TextView) bills.getAdapter().getView(bills.getHeaderViewsCount(), null, bills).findViewById(R.id.tv_Num)).getText().toString());
		assertEquals(1, bills.getAdapter().getCount() - bills.getHeaderViewsCount() - bills.getFooterViewsCount());
		// 辅材 under 全部: the order has none
		HSession.tap(waybills.findViewById(R.id.tv_auxiliary_material));
		final TextView empty = (TextView) waybills.findViewById(R.id.tv_mater_errormessage);
		HSession.waitFor(() -> "您还没有相关运单".equals(empty.getText().toString()) && empty.isShown());
	}

	/** 申请开工 sends a review team of each type; the reloaded order then refuses a second application. */
	@Test
	public void startingWorkIsAskedOnce() {
		CustomerDetailsActivity hub = openHub();
		ApplyStartWorkActivity form = Robolectric.buildActivity(ApplyStartWorkActivity.class, option(hub, "申请开工")).setup().get();
		final ExpandableListView list = (ExpandableListView) form.findViewById(R.id.elistview);
		final ExpandableListAdapter teams = list.getExpandableListAdapter();
		HSession.waitFor(() -> teams.getGroupCount() == 2);
		HSession.tap(JcSession.row(list, R.id.child_text, "设计审核一组").findViewById(R.id.rl_item));
		teams.getChildView(1, 0, false, null, list).findViewById(R.id.rl_item).performClick();
		form.findViewById(R.id.bt_send).performClick();
		HSession.waitFor(form::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, option(showHub(), "申请开工"));
		assertEquals("该订单已申请开工", ShadowToast.getTextOfLatestToast());
	}
}
