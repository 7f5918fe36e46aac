package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 添加银行卡: with the code the server sent (VerifyCodeSend_V1, VerifyCodeConfirm_V1) the card is added
 * to the logged-in user's cards (UserBankCardAdd_V1), which 提现 then lists with its bank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddBankCardTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theAddedCardIsListedForWithdrawal() throws Exception {
		JcSession.login("j_company", "jpass789");
		// 提现 (nothing in J opens it) and its 添加银行卡
		ActivityController<MyMoneyTiXianActivity> withdraw = Robolectric.buildActivity(MyMoneyTiXianActivity.class,
				new Intent(AgentApp.getInstance(), MyMoneyTiXianActivity.class)).setup();
		HSession.tap(withdraw.get().findViewById(R.id.btn_add_bankcard));
		final AddBankCard activity = Robolectric.buildActivity(AddBankCard.class,
				shadowOf(withdraw.get()).getNextStartedActivity()).setup().get();
		withdraw.pause().stop();
		// 选择银行: 招商银行 tapped in the bank list (GetBankList_V1), which hands it back
		HSession.tap(activity.findViewById(R.id.ll_choice_bankcard));
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		BankCardListActivity banks = Robolectric.buildActivity(BankCardListActivity.class, pick.intent).setup().get();
		final ListView list = (ListView) banks.findViewById(R.id.lv_bankcard);
		JcSession.waitFor(() -> list.getCount() == 3);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		shadowOf(activity).receiveResult(pick.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("招商银行", ((TextView) activity.findViewById(R.id.tv_bank_name)).getText().toString());
		((EditText) activity.findViewById(R.id.et_card_num)).setText("6225881234567898");
		((EditText) activity.findViewById(R.id.et_name)).setText("赵公司");
		activity.findViewById(R.id.btn_verify).performClick();
		// the code the server sent to the user's phone (VerifyCodeSend_V1: 123456); the check follows the send
		// (both on AsyncTask's serial executor)
		((EditText) activity.findViewById(R.id.et_verify_num)).setText("123456");
		activity.findViewById(R.id.btn_submit).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		withdraw.restart().start().resume();
		final LinearLayout cards = (LinearLayout) withdraw.get().findViewById(R.id.ll_bankcard_item);
		JcSession.waitFor(() -> cards.getChildCount() == 1);
		assertEquals(1, cards.getChildCount());
		assertEquals("招商银行", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_bank_name)).getText().toString());
	}
}
