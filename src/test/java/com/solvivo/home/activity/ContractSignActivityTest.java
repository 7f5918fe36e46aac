package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * 装修保合同, opened from the sign details (SignAndAbolishDetailsActivity) with the order, the
 * contract and isScan: the contract's text the server answers (GetContractData) is shown, read-only
 * under the warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ContractSignActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheContractOfTheServer() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);

		Intent intent = new Intent(app, ContractSignActivity.class);
		intent.putExtra("orderid", "8801");
		intent.putExtra("contractid", "6601");
		intent.putExtra("isScan", true);
		ContractSignActivity activity = Robolectric.buildActivity(ContractSignActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.wv_content);
		ShadowWebView shadow = shadowOf(web);
		long deadline = System.currentTimeMillis() + 10000;
		while (shadow.getLastLoadData() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("<html><body><h1>装修保合同</h1><p>甲方签字：</p></body></html>", shadow.getLastLoadData().data);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_warn).getVisibility());
	}
}
