package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.AbolishListInfo;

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

import standin.StandInServer;

/**
 * 装修保作废: the application from the customer details (ApplyZXBInvalidActivity, AbolishSubmit),
 * the review list of home icon 143 (AbolishListActivity: AbolishsList pending/reviewed, AbolishCheck
 * approves), and the cause shown from a reviewed one (CancellationCauseActivity, AbolishDetail).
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

	@Test
	public void approvingMovesThePendingCancellationToTheReviewedTab() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), AbolishListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AbolishListActivity activity = Robolectric.buildActivity(AbolishListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv);
		JcSession.waitFor(() -> indexOf(list, "6301") >= 0);
		assertEquals(-1, indexOf(list, "6302"));
		View row = JcSession.rows(list).getView(indexOf(list, "6301"), null, list);
		assertEquals("钱先生", ((TextView) row.findViewById(R.id.tv_signcontract_name)).getText().toString());

		row.findViewById(R.id.btn_auditpassed).performClick();
		// the approval answers and the pending list, reloaded, no longer shows it (or shows 暂无数据)
		JcSession.waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast())
				&& (list.getVisibility() == View.GONE || indexOf(list, "6301") < 0));
		activity.findViewById(R.id.tv_audited).performClick();
		JcSession.waitFor(() -> indexOf(list, "6301") >= 0 && indexOf(list, "6302") >= 0);
		assertTrue("the approved cancellation is not in the reviewed tab", indexOf(list, "6301") >= 0);
		assertTrue(indexOf(list, "6302") >= 0);
	}

	@Test
	public void showsTheCauseOfAReviewedCancellation() {
		JcSession.login();
		// As SignAndAbolishDetailsActivity opens it.
		Intent intent = new Intent(AgentApp.getInstance(), CancellationCauseActivity.class);
		intent.putExtra("abolishid", "6302");
		intent.putExtra("state", "2");
		CancellationCauseActivity activity = Robolectric.buildActivity(CancellationCauseActivity.class, intent).setup().get();
		final EditText reason = (EditText) activity.findViewById(R.id.tv_bohui);
		JcSession.waitFor(() -> reason.getText().length() > 0);
		assertEquals("合同已解除", reason.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_confirm).getVisibility());
	}

	@Test
	public void sendsTheApplicationWithTheCustomersContract() throws Exception {
		JcSession.login("j_company", "jpass789");
		// As EopCustomerDetailsNewActivity opens it for an order with a contract.
		Intent intent = new Intent(AgentApp.getInstance(), ApplyZXBInvalidActivity.class);
		intent.putExtra("orderId", "7002");
		intent.putExtra("ZhuangXiuBaoId", "6102");
		final ApplyZXBInvalidActivity activity = Robolectric.buildActivity(ApplyZXBInvalidActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_rejectreason)).setText("业主要求退保");
		activity.findViewById(R.id.btn_commitaudit).performClick();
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
	}
}
