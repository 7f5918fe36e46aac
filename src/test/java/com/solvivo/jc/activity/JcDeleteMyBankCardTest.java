package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;


import standin.StandInServer;

/**
 * J's 删除银行卡 (DeleteMyBankCardActivity; nothing in J starts it, the host opens it with the card's
 * id, bankName, cardnumber and name, as H's ChoiceBankCardActivity does): a confirmed delete of
 * j_demo's card 512 (UserBankCardDelete_V1) closes on "success", and 提现 no longer offers the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcDeleteMyBankCardTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void deletesTheCardOfTheUser() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts DeleteMyBankCardActivity.
		Intent intent = new Intent(AgentApp.getInstance(), DeleteMyBankCardActivity.class);
		intent.putExtra("bankName", "建设银行");
		intent.putExtra("name", "李四");
		intent.putExtra("id", "512");
		intent.putExtra("cardnumber", "6217001234564321");
		final DeleteMyBankCardActivity activity = Robolectric.buildActivity(DeleteMyBankCardActivity.class, intent)
				.setup().get();
		assertEquals("621700******4321", ((EditText) activity.findViewById(R.id.et_cardNo)).getText().toString());

		HSession.tap(activity.findViewById(R.id.btn_submit));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue("the card was not deleted", activity.isFinishing());


		// the card is no longer the user's: 提现 offers the other one (GetUserBankCardList_V1)
		MyMoneyTiXianActivity tixian = Robolectric.buildActivity(MyMoneyTiXianActivity.class,
				new Intent(AgentApp.getInstance(), MyMoneyTiXianActivity.class)).setup().get();
		final LinearLayout cards = (LinearLayout) tixian.findViewById(R.id.ll_bankcard_item);
		JcSession.waitFor(() -> cards.getChildCount() == 1);
		assertEquals(1, cards.getChildCount());
		assertEquals("招商银行", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_bank_name)).getText().toString());
	}
}
