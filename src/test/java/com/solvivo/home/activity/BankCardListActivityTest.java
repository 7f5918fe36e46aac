package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 选择开户银行: the banks the server answers (GetBankList_V1, XML items) are listed by name, and
 * the tapped one goes back to the caller with its name, code and id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class BankCardListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheBanksAndReturnsTheChosenOne() throws Exception {
		HSession.login();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();

		// Opened by Intent after the login: nothing in the program starts BankCardListActivity.
		BankCardListActivity activity = Robolectric.buildActivity(BankCardListActivity.class,
				new Intent(app, BankCardListActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_bankcard);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("中国建设银行", ((TextView) row.findViewById(R.id.tv_bank_name)).getText().toString());

		list.performItemClick(row, 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("中国建设银行", result.getStringExtra("bankName"));
		assertEquals("CCB", result.getStringExtra("code"));
		assertEquals("2", result.getStringExtra("id"));
	}
}
