package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.BillInfoList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 材料运单, from the hub of 张先生's order 7001 (the assistant's notice; 更多 → 材料申请): under 全部 the
 * screen asks the server (BillInfoList, page 1) for the order's waybills of the material tab, 主材 its two
 * bills; 确认收货 on the bill awaiting receipt marks it received on the server (ConfirmOrCancelGetGoods),
 * as the reload shows; 辅材, of which the order has no bill, shows 您还没有相关运单, which goes when 主材's
 * bills come back. 退货单 lists the order's returns (MaterialReturnList): 取消退货 cancels the unsent one and
 * 删除运单 removes the accepted one (CancelReturnOrDeleteReturn), as the reload shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MaterialWaybillTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void listsTheOrdersWaybills() throws Exception {
		HSession.openMain("h_manager", "h_pass135");
		EopCustomerDetailsActivity hub = HSession.hub("张先生的订单可申请材料", "7001");
		HSession.more(hub, "材料申请");
		MaterialWaybill activity = Robolectric.buildActivity(MaterialWaybill.class, shadowOf(hub).getNextStartedActivity()).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> !suppliers(list).isEmpty());
		assertEquals("[望京建材, 远洋瓷砖]", suppliers(list).toString());

		// 确认收货 on the bill awaiting receipt: the server marks it received and the list reloads
		ListAdapter adapter = list.getAdapter();
		int at = 0;
		while (!(adapter.getItem(at) instanceof BillInfoList.BillItem) || !"9002".equals(((BillInfoList.BillItem) adapter.getItem(at)).BillID)) {
			at++;
		}
		adapter.getView(at, null, list).findViewById(R.id.ib_button).performClick();
		HSession.waitFor(() -> "已收货".equals(state(list, "9002")));
		assertEquals("操作成功...", ShadowToast.getTextOfLatestToast());

		HSession.tap(activity.findViewById(R.id.tv_auxiliary_material));
		TextView empty = (TextView) activity.findViewById(R.id.tv_mater_errormessage);
		HSession.waitFor(() -> "您还没有相关运单".equals(empty.getText().toString()) && empty.isShown());

		// back to 主材: its bills, and the empty tip goes with its group
		HSession.tap(activity.findViewById(R.id.tv_main_material));
		HSession.waitFor(() -> suppliers(list).size() == 2);
		assertFalse("您还没有相关运单 stays over 主材's bills", empty.isShown());
	}

	@Test
	public void aReturnIsCancelledAndAnAcceptedOneDeleted() throws Exception {
		HSession.openMain("h_manager", "h_pass135");
		EopCustomerDetailsActivity hub = HSession.hub("张先生的订单可申请材料", "7001");
		HSession.more(hub, "材料申请");
		MaterialWaybill activity = Robolectric.buildActivity(MaterialWaybill.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> !suppliers(list).isEmpty());

		// 退货单: the order's returns (MaterialReturnList); 取消退货 of the unsent one, 删除运单 of the accepted one
		HSession.tap(activity.findViewById(R.id.tv_back));
		HSession.waitFor(() -> "未发货".equals(returned(list, "9101")) && "已验收".equals(returned(list, "9102")));
		HSession.tap(JcSession.row(list, R.id.tv_providername, "望京建材").findViewById(R.id.ib_button));
		HSession.waitFor(() -> "已取消".equals(returned(list, "9101")));
		assertEquals("操作成功...", ShadowToast.getTextOfLatestToast());
		HSession.tap(JcSession.row(list, R.id.tv_providername, "远洋瓷砖").findViewById(R.id.ib_button));
		HSession.waitFor(() -> returned(list, "9102") == null && returned(list, "9101") != null);
		assertEquals("[望京建材]", suppliers(list).toString());
	}

	/** The state of the listed return, or null. */
	private static String returned(ListView list, String returnId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof BillInfoList.BillItem && returnId.equals(((BillInfoList.BillItem) item).ReturnID)) {
				return ((BillInfoList.BillItem) item).ReturnStatusName;
			}
		}
		return null;
	}

	private static List<String> suppliers(ListView list) {
		List<String> suppliers = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof BillInfoList.BillItem) {
				suppliers.add(((BillInfoList.BillItem) adapter.getItem(i)).SupplierName);
			}
		}
		return suppliers;
	}

	private static String state(ListView list, String billId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof BillInfoList.BillItem && billId.equals(((BillInfoList.BillItem) item).BillID)) {
				return ((BillInfoList.BillItem) item).BillStatusName;
			}
		}
		return null;
	}
}
