package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * J's 材料运单, by finger from j_demo's (店长) 客户 tab: 李女士's hub (order 7002, iscanmaterial 1), 更多 → 材料申请, lists
 * the order's waybills (BillInfoList) with their materials; 取消运单 cancels the bill awaiting shipment and 删除运单 then
 * removes it (ConfirmOrCancelGetGoods), as the reloads show; its + opens 领料 (GetMaterialActivity) on the 主材 tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcMaterialWaybillTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theOrdersWaybillIsCancelledThenDeleted() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		HSession.tap(JcSession.rowStartingWith((ListView) main.findViewById(R.id.xlv_customer), "李女士"));
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		JcSession.waitFor(() -> power.getChildCount() > 0 && !hub.findViewById(R.id.rl_load).isShown());
		HSession.tap(power.getChildAt(power.getChildCount() - 1));
		ListView more = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		HSession.tap(JcSession.row(more, R.id.tv_cuspop, "材料申请").findViewById(R.id.ll_cuspop));
		MaterialWaybill bills = Robolectric.buildActivity(MaterialWaybill.class, shadowOf(hub).getNextStartedActivity()).setup().get();

		ListView list = (ListView) bills.findViewById(R.id.xlv_customer);
		JcSession.waitFor(() -> shown(list).equals(Arrays.asList("别家供应 待发货 取消运单")));
		// the bill's material (ReturnDetail's record of bill 9003), its count and amount
		View bill = JcSession.row(list, R.id.tv_providername, "别家供应");
		assertEquals("别家供应|待发货|【美巢】腻子粉|型号：耐水型|规格：20kg|单价: ¥ 30.00|数量:10 袋||共10件材料|总金额: ¥ 300.00|取消运单|",
				JcSession.texts(bill));

		HSession.tap(bill.findViewById(R.id.ib_button));
		JcSession.waitFor(() -> shown(list).equals(Arrays.asList("别家供应 已取消 删除运单")));
		assertEquals("操作成功...", ShadowToast.getTextOfLatestToast());
		HSession.tap(JcSession.row(list, R.id.tv_providername, "别家供应").findViewById(R.id.ib_button));
		TextView empty = (TextView) bills.findViewById(R.id.tv_mater_errormessage);
		JcSession.waitFor(() -> "您还没有相关运单".equals(empty.getText().toString()) && empty.isShown());

		// + opens 领料 on the 主材 tab: the first type's (瓷砖) products
		HSession.tap(bills.findViewById(R.id.iv_add));
		GetMaterialActivity get = Robolectric.buildActivity(GetMaterialActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
		ListView products = (ListView) get.findViewById(R.id.xlv_material);
		JcSession.waitFor(() -> JcSession.shown(products, R.id.tv_productname).equals(Arrays.asList("仿古地砖600x600", "抛光地砖800x800")));
	}

	/** The supplier, state and button each bill's row shows. */
	private static List<String> shown(ListView list) {
		return JcSession.shown(list, R.id.tv_providername, R.id.tv_waybill_state, R.id.ib_button);
	}
}
