package com.solvivo.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.jc.entity.SignContractDetail;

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
 * 预览 of an 装修保 contract (ZXBCheckActivity's 预览 opens it with orderid): the contract cached
 * under ZXBao is sent (ZhuangXiuBaoPage) and the page the server makes of it is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PreviewZxbActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsThePageOfTheCachedContract() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);
		SignContractDetail d = new SignContractDetail();
		d.yztruename = "孙女士";
		d.estateId = "3303";
		d.estateName = "测试雅苑";
		d.orderamount = "150000";
		d.trusteeshipamount = "45000.00";
		CacheManager.get(app, "ZXBao").put("7413", d);

		Intent intent = new Intent(app, PreviewZxbActivity.class);
		intent.putExtra("orderid", "7413");
		PreviewZxbActivity activity = Robolectric.buildActivity(PreviewZxbActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_content));
		long deadline = System.currentTimeMillis() + 10000;
		while (web.getLastLoadData() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		String page = web.getLastLoadData().data;
		assertTrue(page, page.contains("业主：孙女士") && page.contains("楼盘：测试雅苑")
				&& page.contains("托管金额：45000.00"));
	}
}
