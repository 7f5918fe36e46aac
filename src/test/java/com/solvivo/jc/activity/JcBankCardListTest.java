package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import standin.StandInServer;

/**
 * The bank list that AddBankCard opens to choose a bank (选择银行): the banks the server answers
 * (GetBankList_V1, XML items) are listed by name, and the tapped one goes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcBankCardListTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheServersBanksAndReturnsTheChosenOne() {
		JcSession.login();
		// Opened by Intent after the login: only AddBankCard starts BankCardListActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(AgentApp.getInstance(), BankCardListActivity.class);
		BankCardListActivity activity = Robolectric.buildActivity(BankCardListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_bankcard);
		JcSession.waitFor(() -> JcSession.count(list) >= 3);
		assertEquals(3, JcSession.count(list));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("中国建设银行", ((TextView) row.findViewById(R.id.tv_bank_name)).getText().toString());

		list.performItemClick(row, 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("中国建设银行", result.getStringExtra("bankName"));
		assertEquals("CCB", result.getStringExtra("code"));
	}
}
