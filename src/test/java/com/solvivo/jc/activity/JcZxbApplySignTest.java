package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 申请装修保签约 (the customer detail opens ZXBApplySignActivity with orderId and yzname): the owner's
 * id, the estate (SearchEstateActivity), the contract mode (the local trusteeshiptype table the
 * program's start fills from AllSelectItem) and the trusteeship (TrusteeshipListActivity, result
 * 222) are collected; the trusteeship amount is the order amount times the chosen rate, and 下一步
 * hands the contract to ZXBUploadPicActivity. Missing fields are named one at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcZxbApplySignTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static String text(ZXBApplySignActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void applicationIsCollectedAndHandedToTheUpload() {
		// j_company's hub of 张先生's order 7001 (no 装修保 yet): 更多 → 申请装修保 (option APPLYZXB of 经理)
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "trusteeshiptype").getItems().isEmpty());

		Intent intent = JcEopCustomerDetailsNewTest.option(hub, "申请装修保");
		assertEquals(ZXBApplySignActivity.class.getName(), intent.getComponent().getClassName());
		ZXBApplySignActivity activity = Robolectric.buildActivity(ZXBApplySignActivity.class, intent).setup().get();
		assertEquals("张先生", text(activity, R.id.et_name));
		// no 竣工/开工日期 rows (H's form's), which this form never reads
		assertFalse(activity.findViewById(R.id.rl_end_date).isShown() || activity.findViewById(R.id.rl_start_date).isShown());
		HSession.tap(activity.findViewById(R.id.btn_next));
		assertEquals("请输入业主身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_id)).setText("110101199001011237");

		HSession.tap(activity.findViewById(R.id.rl_building));
		Intent estate = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchEstateActivity.class.getName(), estate.getComponent().getClassName());
		shadowOf(activity).receiveResult(estate, SearchEstateActivity.RESULT_CODE,
				new Intent().putExtra("estateName", "测试花园").putExtra("newcode", "3301"));
		assertEquals("测试花园", text(activity, R.id.tv_building));

		HSession.tap(activity.findViewById(R.id.rl_trusteeship_mode));
		assertEquals("请先选择承包方式", ShadowToast.getTextOfLatestToast());
		HSession.tap(activity.findViewById(R.id.rl_contract_mode));
		Dialog modes = ShadowDialog.getLatestDialog();
		ListView modeList = (ListView) modes.findViewById(R.id.list);
		modeList.getAdapter().getView(0, null, modeList).performClick();
		assertEquals("全包", text(activity, R.id.tv_contract_mode));

		HSession.tap(activity.findViewById(R.id.rl_trusteeship_mode));
		Intent trusteeship = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrusteeshipListActivity.class.getName(), trusteeship.getComponent().getClassName());
		assertEquals("1", trusteeship.getStringExtra("configType"));
		shadowOf(activity).receiveResult(trusteeship, 222, new Intent().putExtra("trusteeshipType", "32")
				.putExtra("trusteeshipName", "分期托管").putExtra("TrusteeshipProportion", "0.3")
				.putExtra("ShowName", "分期托管(30%)"));
		assertEquals("分期托管(30%)", text(activity, R.id.tv_trusteeship_mode));

		((EditText) activity.findViewById(R.id.et_order_money)).setText("100000");
		assertEquals("30000.00", text(activity, R.id.tv_trusteeship_money));

		activity.findViewById(R.id.btn_next).performClick();
		Intent upload = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZXBUploadPicActivity.class.getName(), upload.getComponent().getClassName());
		SignContractDetail scd = (SignContractDetail) upload.getSerializableExtra("scd");
		assertEquals("110101199001011237", scd.yzidentitynumber);
		assertEquals("3301", scd.estateId);
		assertEquals("100000.00", scd.orderamount);
		assertEquals("32", scd.trusteeshiptype);
		assertEquals("30000.00", scd.trusteeshipamount);
		assertEquals("7001", upload.getStringExtra("orderId"));
	}

	/** 何先生's order 7621 is unpaid (Ifpayzhang 0): 申请装修保 opens nothing and says why (zhangstr). */
	@Test
	public void anUnpaidOrderIsRefused() {
		assertNull(JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub("何先生"), "申请装修保"));
		assertEquals("该订单尚未付款，暂不能申请装修保", ShadowToast.getTextOfLatestToast());
	}
}
