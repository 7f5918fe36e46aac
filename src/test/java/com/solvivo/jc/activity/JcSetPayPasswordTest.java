package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.utils.CryptoUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * 管理支付密码 (我的 → 我的钱 → 设置's 管理支付密码 opens SetPayPasswordActivity): for an account without
 * a pay password (GetUserPayPasswordIsSet_V1 false) the screen asks for the password twice and the
 * SMS code; mismatching entries are refused before any request, a code the server did not send
 * (VerifyCodeSend_V1) is refused, matching ones are sent after the code is confirmed
 * (VerifyCodeConfirm_V1, UserPayPasswordSet_V1) and the screen closes; reopened, it offers 修改密码, which
 * refuses a wrong current password and changes the right one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSetPayPasswordTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static String sentPasswords() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/UserPayPasswordSet_V1").openStream()) {
			JsonArray calls = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < calls.size(); i++) {
				if (calls.get(i).getAsJsonObject().has("param")) {
					sb.append(CryptoUtils.decrypt(calls.get(i).getAsJsonObject().get("param").getAsString(), CryptoUtils.KEY,
							CryptoUtils.KEY));
				}
			}
			return sb.toString();
		}
	}

	@Test
	public void newPayPasswordIsSetAfterTheCode() throws Exception {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		HSession.tap(main.findViewById(R.id.ll_mymoney));
		MyMoneyActivity wallet = HcLogin.open(MyMoneyActivity.class, HcLogin.next(main));
		final SetPayPasswordActivity activity = payPassword(wallet);
		JcSession.waitFor(() -> activity.findViewById(R.id.ll_pay_password_new).getVisibility() == View.GONE);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_pay_password_new).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_verify).getVisibility());

		((EditText) activity.findViewById(R.id.et_pay_password)).setText("246810");
		((EditText) activity.findViewById(R.id.et_confirm_password)).setText("246811");
		((EditText) activity.findViewById(R.id.et_verify_num)).setText("1234");
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("支付密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		JcSession.settle();
		assertFalse(sentPasswords().contains("246811"));

		// a code the server did not send is refused
		((EditText) activity.findViewById(R.id.et_confirm_password)).setText("246810");
		activity.findViewById(R.id.btn_submit).performClick();
		JcSession.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// the code the server sends (VerifyCodeSend_V1)
		activity.findViewById(R.id.btn_verify).performClick();
		JcSession.waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) activity.findViewById(R.id.et_verify_num)).setText("123456");
		activity.findViewById(R.id.btn_submit).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("支付密码设置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String sent = sentPasswords();
		assertTrue(sent, sent.contains("\"Password\":\"246810\"") && sent.contains("\"PassportID\":\"20002\""));

		// reopened, the screen changes the password that is set (GetUserPayPasswordIsSet_V1)
		final SetPayPasswordActivity again = payPassword(wallet);
		JcSession.waitFor(() -> "当前支付密码：".equals(((TextView) again.findViewById(R.id.tv_pay_password)).getText().toString()));
		assertEquals("当前支付密码：", ((TextView) again.findViewById(R.id.tv_pay_password)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_pay_password_new).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.ll_verify).getVisibility());

		// 修改密码: a wrong current password is refused (UserPayPasswordVerify_V1), the right one changes it
		// (UserPayPasswordChange_V1), after which the old one is refused
		changePassword(again, "246811", "135792");
		JcSession.waitFor(() -> "当前的支付密码有误".equals(ShadowToast.getTextOfLatestToast()));
		changePassword(again, "246810", "135792");
		JcSession.waitFor(() -> again.isFinishing());
		assertEquals("支付密码修改成功！", ShadowToast.getTextOfLatestToast());
		final SetPayPasswordActivity third = payPassword(wallet);
		JcSession.waitFor(() -> "当前支付密码：".equals(((TextView) third.findViewById(R.id.tv_pay_password)).getText().toString()));
		changePassword(third, "246810", "135793");
		JcSession.waitFor(() -> "当前的支付密码有误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(third.isFinishing());
	}

	/** 我的钱's 设置 → 管理支付密码. */
	private static SetPayPasswordActivity payPassword(MyMoneyActivity wallet) {
		wallet.findViewById(R.id.ll_setting).performClick();
		shadowOf(wallet.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_password).performClick();
		return HcLogin.open(SetPayPasswordActivity.class, HcLogin.next(wallet));
	}

	private static void changePassword(Activity activity, String current, String changed) {
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.et_pay_password)).setText(current);
		((EditText) activity.findViewById(R.id.et_pay_password_new)).setText(changed);
		((EditText) activity.findViewById(R.id.et_confirm_password)).setText(changed);
		activity.findViewById(R.id.btn_submit).performClick();
	}
}
