package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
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
		HSession.waitFor(() -> shown(list).equals(Arrays.asList("望京建材 待发货", "远洋瓷砖 待收货")));

		// 确认收货 on the bill awaiting receipt: the server marks it received and the list reloads
		HSession.tap(JcSession.row(list, R.id.tv_providername, "远洋瓷砖").findViewById(R.id.ib_button));
		HSession.waitFor(() -> shown(list).contains("远洋瓷砖 已收货"));
		assertEquals("操作成功...", ShadowToast.getTextOfLatestToast());

		HSession.tap(activity.findViewById(R.id.tv_auxiliary_material));
		TextView empty = (TextView) activity.findViewById(R.id.tv_mater_errormessage);
		HSession.waitFor(() -> "您还没有相关运单".equals(empty.getText().toString()) && empty.isShown());

		// back to 主材: its bills, and the empty tip goes with its group
		HSession.tap(activity.findViewById(R.id.tv_main_material));
		HSession.waitFor(() -> shown(list).size() == 2);
		assertFalse("您还没有相关运单 stays over 主材's bills", empty.isShown());
	}

	@Test
	public void aReturnIsCancelledAndAnAcceptedOneDeleted() throws Exception {
		HSession.openMain("h_manager", "h_pass135");
		EopCustomerDetailsActivity hub = HSession.hub("张先生的订单可申请材料", "7001");
		HSession.more(hub, "材料申请");
		MaterialWaybill activity = Robolectric.buildActivity(MaterialWaybill.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> !shown(list).isEmpty());

		// 退货单: the order's returns (MaterialReturnList); 取消退货 of the unsent one, 删除运单 of the accepted one
		HSession.tap(activity.findViewById(R.id.tv_back));
		HSession.waitFor(() -> shown(list).equals(Arrays.asList("望京建材 未发货", "远洋瓷砖 已验收")));
		HSession.tap(JcSession.row(list, R.id.tv_providername, "望京建材").findViewById(R.id.ib_button));
		HSession.waitFor(() -> shown(list).contains("望京建材 已取消"));
		assertEquals("操作成功...", ShadowToast.getTextOfLatestToast());
		HSession.tap(JcSession.row(list, R.id.tv_providername, "远洋瓷砖").findViewById(R.id.ib_button));
		HSession.waitFor(() -> shown(list).equals(Arrays.asList("望京建材 已取消")));
	}

	/** The supplier and state each bill's row shows. */
	private static List<String> shown(ListView list) {
		return JcSession.shown(list, R.id.tv_providername, R.id.tv_waybill_state);
	}
}
