package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.activity.ZxbSignActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * 装修保合同, as the program opens it: the foreman h_gongzhang's order hub (from the assistant's notice
 * of order 8971), 更多 → 查看装修保 (ZxbSignActivity of the approved, unsigned 装修保 8972, its evidence
 * approved) and the 装修保 row: the contract's text the server answers (GetContractData) is shown for
 * signing, without the read-only warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ContractSignActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void showsTheContractOfTheServer() throws Exception {
		HSession.openMain("h_gongzhang", "h_pass864");
		EopCustomerDetailsActivity hub = HSession.hub("吴女士的装修保已通过审核", "8971");
		HSession.more(hub, "查看装修保");
		ZxbSignActivity zxb = Robolectric.buildActivity(ZxbSignActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		HSession.waitFor(() -> "审核通过".equals(((TextView) zxb.findViewById(R.id.tv_img_state)).getText().toString()));
		HSession.tap(zxb.findViewById(R.id.rl_zxb));
		ContractSignActivity activity = Robolectric.buildActivity(ContractSignActivity.class,
				shadowOf(zxb).getNextStartedActivity()).setup().get();
		// for signing: no read-only warning, neither while the contract loads nor after
		assertFalse(activity.findViewById(R.id.ll_warn).isShown());
		ShadowWebView shadow = shadowOf((WebView) activity.findViewById(R.id.wv_content));
		HSession.waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);
		assertEquals("<html><body><h1>装修保合同</h1><p>甲方签字：</p></body></html>", shadow.getLastLoadDataWithBaseURL().data);
		assertFalse(activity.findViewById(R.id.ll_warn).isShown());
	}
}
