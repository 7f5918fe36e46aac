package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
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
		final AddBankCard activity = Robolectric.buildActivity(AddBankCard.class,
				new Intent(AgentApp.getInstance(), AddBankCard.class)).setup().get();
		activity.findViewById(R.id.ll_choice_bankcard).performClick();
		// 招商银行 as BankCardListActivity hands it back
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("bankName", "招商银行").putExtra("id", "3"));
		((EditText) activity.findViewById(R.id.et_card_num)).setText("6225881234567898");
		((EditText) activity.findViewById(R.id.et_name)).setText("赵公司");
		activity.findViewById(R.id.btn_verify).performClick();
		// the code the server sent to the user's phone (VerifyCodeSend_V1 keeps it with the user's id)
		JcSession.waitFor(() -> JcSession.store("VerifyCodeSend_V1").contains("\"PassportID\":\"20004\""));
		((EditText) activity.findViewById(R.id.et_verify_num)).setText("123456");
		activity.findViewById(R.id.btn_submit).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		MyMoneyTiXianActivity withdraw = Robolectric.buildActivity(MyMoneyTiXianActivity.class,
				new Intent(AgentApp.getInstance(), MyMoneyTiXianActivity.class)).setup().get();
		final LinearLayout cards = (LinearLayout) withdraw.findViewById(R.id.ll_bankcard_item);
		JcSession.waitFor(() -> cards.getChildCount() == 1);
		assertEquals(1, cards.getChildCount());
		assertEquals("招商银行", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_bank_name)).getText().toString());
	}
}
