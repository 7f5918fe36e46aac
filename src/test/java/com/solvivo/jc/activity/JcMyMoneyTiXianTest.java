package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

import standin.StandInServer;

/**
 * J's withdrawal (提现) of j_wallet: the balance (GetUserAccount_V1) and the bank cards (GetUserBankCardList_V1)
 * are shown; an amount within the withdrawable sum is applied for after the pay password is checked
 * (UserPayPasswordVerify_V1, PayOutApply_V1) and the balance is lowered by it; a wrong pay password and
 * an amount above the withdrawable sum are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcMyMoneyTiXianTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private MyMoneyTiXianActivity open() {
		JcSession.login("j_wallet", "jpass562");
		// Opened by Intent after the login: nothing in the program starts MyMoneyTiXianActivity.
		Intent intent = new Intent(AgentApp.getInstance(), MyMoneyTiXianActivity.class);
		MyMoneyTiXianActivity activity = Robolectric.buildActivity(MyMoneyTiXianActivity.class, intent).setup().get();
		final LinearLayout cards = (LinearLayout) activity.findViewById(R.id.ll_bankcard_item);
		JcSession.waitFor(() -> cards.getChildCount() == 2);
		assertEquals(2, cards.getChildCount());
		assertEquals("招商银行", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_bank_name)).getText().toString());
		return activity;
	}

	@Test
	public void appliesForAWithdrawalToTheFirstCard() throws Exception {
		final MyMoneyTiXianActivity activity = open();
		BigDecimal balance = balance(activity);
		int before = count(applications());
		((EditText) activity.findViewById(R.id.et_tx_price)).setText("200");
		((EditText) activity.findViewById(R.id.et_password)).setText("135790");
		HSession.tap(activity.findViewById(R.id.btn_submit));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("申请成功，将提交银行处理！预计1-3个工作日到账。", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, count(applications()));
		assertEquals(balance.subtract(new BigDecimal("200")), balance(open()));
	}

	@Test
	public void aWrongPayPasswordIsRefused() throws Exception {
		final MyMoneyTiXianActivity activity = open();
		int before = count(applications());
		((EditText) activity.findViewById(R.id.et_tx_price)).setText("200");
		((EditText) activity.findViewById(R.id.et_password)).setText("135791");
		HSession.tap(activity.findViewById(R.id.btn_submit));
		JcSession.waitFor(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(before, count(applications()));
	}

	private static BigDecimal balance(MyMoneyTiXianActivity activity) {
		String shown = ((TextView) activity.findViewById(R.id.tv_ky_price)).getText().toString();
		assertTrue(shown, shown.matches("\\d+\\.\\d\\d元"));
		return new BigDecimal(shown.replace("元", ""));
	}

	@Test
	public void anAmountAboveTheWithdrawableSumIsRefused() throws Exception {
		MyMoneyTiXianActivity activity = open();
		int before = count(applications());
		// within the balance (1250.00, less any withdrawal) but above what may be withdrawn (200.00 less)
		((EditText) activity.findViewById(R.id.et_tx_price)).setText(balance(activity).subtract(new BigDecimal("100")).toPlainString());
		((EditText) activity.findViewById(R.id.et_password)).setText("135790");
		HSession.tap(activity.findViewById(R.id.btn_submit));
		assertEquals("提现金额大于可提现金额，请重新输入提现金额", ShadowToast.getTextOfLatestToast());
		JcSession.settle();
		assertFalse(activity.isFinishing());
		assertEquals(before, count(applications()));
	}

	private static String applications() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/jPayOuts").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static int count(String store) {
		return store.split("\"param\"", -1).length - 1;
	}
}
