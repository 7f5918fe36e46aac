package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.FitmentCancellationActivity;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.AbolishListInfo;
import com.solvivo.jc.login.ui.OaLoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 装修保作废: the application from the customer details of the OA 业务经理 (ApplyZXBInvalidActivity, AbolishSubmit)
 * and his withdrawal of it from the hub's 查看装修保 (H's FitmentCancellationActivity, AbolishReturn),
 * the review list of home icon 143, which 经理 holds (j_company: AbolishListActivity, AbolishsList
 * pending/reviewed, AbolishCheck approves), and the cause shown from a reviewed one
 * (SignAndAbolishDetailsActivity → CancellationCauseActivity, AbolishDetail).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcAbolishTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static int indexOf(ListView list, String abolishId) {
		ListAdapter rows = JcSession.rows(list);
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (abolishId.equals(((AbolishListInfo.AbolishItem) rows.getItem(i)).AbolishId)) {
				return i;
			}
		}
		return -1;
	}

	/** j_company (经理) logs in and taps his home icon 作废审核 (right abolishreview); the list once its pending tab has answered. */
	private static AbolishListActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789")).setup().get();
		Intent icon = JcSession.tapIcon(main, 143);
		assertNotNull("no 作废审核 icon", icon);
		final AbolishListActivity list = Robolectric.buildActivity(AbolishListActivity.class, icon).setup().get();
		final TextView tip = (TextView) list.findViewById(R.id.tv_tip);
		JcSession.waitFor(() -> JcSession.count((ListView) list.findViewById(R.id.xlv)) > 0 || "暂无数据".equals(tip.getText().toString()));
		return list;
	}

	@Test
	public void approvingMovesThePendingCancellationToTheReviewedTab() {
		final AbolishListActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.xlv);
		View row = JcSession.row(list, R.id.tv_signcontract_name, "钱先生");
		assertEquals(-1, indexOf(list, "6302"));

		HSession.tap(row.findViewById(R.id.btn_auditpassed));
		// the pending tab, reloaded, no longer holds it (or holds nothing)
		final TextView tip = (TextView) activity.findViewById(R.id.tv_tip);
		JcSession.waitFor(() -> indexOf(list, "6301") < 0 || "暂无数据".equals(tip.getText().toString()));
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		HSession.tap(activity.findViewById(R.id.tv_audited));
		JcSession.waitFor(() -> indexOf(list, "6301") >= 0 && indexOf(list, "6302") >= 0);
	}

	/** 已审核 → 孙女士's cancellation → its details' 查看作废原因 (CancellationCauseActivity) shows the cause, read only. */
	@Test
	public void showsTheCauseOfAReviewedCancellation() {
		AbolishListActivity activity = open();
		HSession.tap(activity.findViewById(R.id.tv_audited));
		HSession.tap(JcSession.row((ListView) activity.findViewById(R.id.xlv), R.id.tv_signcontract_name, "孙女士")
				.findViewById(R.id.tv_signcontract_time_sec));
		SignAndAbolishDetailsActivity details = Robolectric.buildActivity(SignAndAbolishDetailsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		final TextView amount = (TextView) details.findViewById(R.id.tv_keepamount);
		JcSession.waitFor(() -> amount.getText().length() > 0);
		assertEquals("¥ 1500.00", amount.getText().toString());
		details.findViewById(R.id.btn_shownullreason).performClick();
		CancellationCauseActivity cause = Robolectric.buildActivity(CancellationCauseActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		final EditText reason = (EditText) cause.findViewById(R.id.tv_bohui);
		JcSession.waitFor(() -> reason.getText().length() > 0);
		assertEquals("合同已解除", reason.getText().toString());
		assertEquals(View.GONE, cause.findViewById(R.id.btn_confirm).getVisibility());
	}

	/**
	 * The OA 业务经理 (j_zxboa), who applies for cancellations, logs in by the OA app's link and applies from
	 * 李女士's hub (order 7002, her signed 6102) through its option 申请装修保作废; the hub, opened again, then offers
	 * only 查看装修保, whose pending application he withdraws (撤销), and the hub offers 申请装修保作废 again.
	 */
	@Test
	public void sendsTheApplicationWithTheCustomersContractAndWithdrawsIt() throws Exception {
		final OaLoginActivity login = Robolectric.buildActivity(OaLoginActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("solvivojc://oalogin?data=" + Uri.encode("{\"email\":\"oa_zhao@example.com\",\"token\":\"oa-token-5845\"}")))
				.setClass(AgentApp.getInstance(), OaLoginActivity.class)).setup().get();
		JcSession.waitFor(login::isFinishing);
		// The login then launches the package com.solvivo.jc, which this one-package build does not hold; J's main screen in its place.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		JcSession.awaitHome(main);
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub(main, "李女士");
		final ApplyZXBInvalidActivity activity = Robolectric.buildActivity(ApplyZXBInvalidActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "申请装修保作废")).setup().get();
		((EditText) activity.findViewById(R.id.et_rejectreason)).setText("业主要求退保");
		HSession.tap(activity.findViewById(R.id.btn_commitaudit));
		JcSession.waitFor(activity::isFinishing);
		assertTrue("the sent application did not close the form", activity.isFinishing());

		JsonObject sent = null;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/AbolishsList").openStream()) {
			JsonArray all = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			for (int i = 0; i < all.size(); i++) {
				JsonObject o = all.get(i).getAsJsonObject();
				if ("业主要求退保".equals(o.get("abolishdesc").getAsString())) {
					sent = o;
				}
			}
		}
		assertTrue("no application with the reason reached the server", sent != null);
		assertEquals("6102", sent.get("ZhuangXiuBaoId").getAsString());
		assertEquals("7002", sent.get("OrderId").getAsString());
		assertEquals("0", sent.get("checktype").getAsString());
		// its 作废审核 row names the order's owner and city
		assertEquals("李女士", sent.get("YzTrueName").getAsString());
		assertEquals("上海", sent.get("CityName").getAsString());

		hub = JcEopCustomerDetailsNewTest.openHub(main, "李女士");
		assertEquals("[查看装修保]", options(hub));
		final FitmentCancellationActivity pending = Robolectric.buildActivity(FitmentCancellationActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "查看装修保")).setup().get();
		final View withdraw = pending.findViewById(R.id.btn_confirm);
		JcSession.waitFor(() -> "待审核".equals(((TextView) pending.findViewById(R.id.tv_zuofeistate)).getText().toString())
				&& withdraw.getVisibility() == View.VISIBLE);
		withdraw.performClick();
		JcSession.waitFor(pending::isFinishing);
		assertEquals("您的申请已撤销!", ShadowToast.getTextOfLatestToast());
		assertEquals("[查看装修保, 申请装修保作废]", options(JcEopCustomerDetailsNewTest.openHub(main, "李女士")));
	}

	/** The OA 业务经理 amends 钱先生's pending cancellation (6301), sent without pictures: its grid offers the add tile. */
	@Test
	public void aPendingCauseWithoutPicturesOffersTheAddTile() {
		final OaLoginActivity login = Robolectric.buildActivity(OaLoginActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("solvivojc://oalogin?data=" + Uri.encode("{\"email\":\"oa_zhao@example.com\",\"token\":\"oa-token-5845\"}")))
				.setClass(AgentApp.getInstance(), OaLoginActivity.class)).setup().get();
		JcSession.waitFor(login::isFinishing);
		CancellationCauseActivity cause = Robolectric.buildActivity(CancellationCauseActivity.class,
				new Intent(AgentApp.getInstance(), CancellationCauseActivity.class).putExtra("state", "1")
						.putExtra("abolishid", "6301").putExtra("zhuangxiubaoid", "6103").putExtra("orderid", "7003")).setup().get();
		final EditText reason = (EditText) cause.findViewById(R.id.tv_bohui);
		JcSession.waitFor(() -> reason.getText().length() > 0);
		assertEquals(View.VISIBLE, cause.findViewById(R.id.btn_confirm).getVisibility());
		assertEquals(1, ((GridView) cause.findViewById(R.id.gv_photo)).getAdapter().getCount());
	}

	/** The names of the hub's option buttons. */
	private static String options(EopCustomerDetailsNewActivity hub) {
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < power.getChildCount(); i++) {
			names.add(((TextView) power.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
		}
		return names.toString();
	}
}
