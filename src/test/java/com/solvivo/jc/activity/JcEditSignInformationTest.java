package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import standin.StandInServer;

/**
 * J's online signing (线上签约, EopCustomerDetailsNewActivity's option with orderid and ownername):
 * the owner's name and the amount are posted (AddContractSign), and the order's signing then shows
 * in the signing view (CheckContractSignActivity, GetContractSign).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEditSignInformationTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theSigningPostedShowsInTheSigningView() {
		// j_company's hub of 张先生's order 7001: 更多 → 线上签约 (option ONEKEYSIGN of 经理)
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		final EditSignInformationActivity activity = Robolectric.buildActivity(EditSignInformationActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "线上签约")).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		EditText name = (EditText) form.getChildAt(0);
		assertEquals("张先生", name.getText().toString());
		Button submit = (Button) form.getChildAt(2);

		// no amount: nothing is posted
		HSession.tap(submit);
		assertEquals("请填写业主姓名和合同金额", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());

		((EditText) form.getChildAt(1)).setText("3");
		submit.performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// 查看签约信息 (VIEWONEKEYSIGN) shows it, and the reopened hub's 线上签约 says the order is signed
		CheckContractSignActivity shown = Robolectric.buildActivity(CheckContractSignActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "查看签约信息")).setup().get();
		final TextView owner = (TextView) shown.findViewById(R.id.check_customer_name);
		JcSession.waitFor(() -> owner.getText().length() > 0);
		assertEquals("张先生", owner.getText().toString());
		assertEquals("3", ((TextView) shown.findViewById(R.id.check_sign_count)).getText().toString());
		assertNull(JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub(), "线上签约"));
		assertEquals("该订单已线上签约", ShadowToast.getTextOfLatestToast());
	}
}
