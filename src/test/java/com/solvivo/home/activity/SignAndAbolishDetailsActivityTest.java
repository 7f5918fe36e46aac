package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.activity.SignContractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * A pending 装修保 signing's details (pagefrom 1, type 0): 审核通过 sends the approval
 * (ZhuangXiuBaoCheck) and opens the signing review list (J's SignContractActivity), where the
 * contract has left the pending tab for the reviewed one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SignAndAbolishDetailsActivityTest {

	@Test
	public void approvalOpensTheReviewListWithTheContractReviewed() {
		StandInServer.start();
		HSession.login();
		// Opened by Intent after the login: nothing in the program starts SignAndAbolishDetailsActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignAndAbolishDetailsActivity.class);
		intent.putExtra("pagefrom", 1);
		intent.putExtra("type", 0);
		intent.putExtra("zhuangxiubaoid", "6131");
		intent.putExtra("orderid", "7031");
		final SignAndAbolishDetailsActivity details = Robolectric.buildActivity(SignAndAbolishDetailsActivity.class,
				intent).setup().get();
		final TextView customer = (TextView) details.findViewById(R.id.tv_customername);
		HSession.waitFor(() -> customer.getText().length() > 0);
		assertEquals("赵先生", customer.getText().toString());

		HSession.tap(details.findViewById(R.id.btn_passaudit));
		HSession.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(SignContractActivity.class.getName(), next.getComponent().getClassName());

		SignContractActivity list = Robolectric.buildActivity(SignContractActivity.class, next).setup().get();
		final View tip = list.findViewById(R.id.rl_tip);
		HSession.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((TextView) list.findViewById(R.id.tv_tip)).getText().toString());
		HSession.tap(list.findViewById(R.id.tv_audited));
		final ListView rows = (ListView) list.findViewById(R.id.xlv);
		HSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		View row = null;
		for (int i = 1; i < rows.getAdapter().getCount() - 1 && row == null; i++) {
			View each = rows.getAdapter().getView(i, null, rows);
			if ("赵先生".equals(((TextView) each.findViewById(R.id.tv_signcontract_name)).getText().toString())) {
				row = each;
			}
		}
		assertNotNull("the contract is not in the reviewed tab", row);
		assertEquals("已审核", ((TextView) row.findViewById(R.id.btn_audited)).getText().toString());
	}
}
