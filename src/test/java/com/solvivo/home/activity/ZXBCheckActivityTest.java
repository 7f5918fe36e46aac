package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.jc.entity.SignContractDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 申请装修保签约 review (EopCustomerDetailsActivity opens it with IsShenhe and orderId once
 * ZXBUploadPicActivity has cached the order's contract under "ZXBao"): 提交审核 sends the cached
 * contract (AddUpdateZhuangXiuBao) and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ZXBCheckActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void submitSendsTheCachedContract() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		SignContractDetail d = new SignContractDetail();
		d.yztruename = "钱先生";
		d.yzidentitynumber = "110101198801011234";
		d.estateId = "3302";
		d.estateName = "测试家园";
		d.starttime = "2026-12-21";
		d.completetime = "2027-03-21";
		d.contracttype = "1";
		d.orderamount = "120000";
		d.trusteeshiptype = "32";
		d.trusteeshipShowName = "分期托管(30%)";
		d.trusteeshipamount = "36000.00";
		d.contractimages = "http://127.0.0.1/files/1/c.jpg";
		d.update = "";
		CacheManager.get(app, "ZXBao").put("7411", d);

		// H's ZXBApplySignActivity opens it; that and H's ZXBCheckActivity open only each other (H's order hub opens
		// J's): by Intent.
		Intent intent = new Intent(app, ZXBCheckActivity.class);
		intent.putExtra("IsShenhe", "0");
		intent.putExtra("orderId", "7411");
		ZXBCheckActivity activity = Robolectric.buildActivity(ZXBCheckActivity.class, intent).setup().get();
		HSession.tap(activity.findViewById(com.solvivo.home.R.id.tv_submit_check));
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(activity.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String sent = read(base + "/standin/store/jZxbApplications").replace(" ", "");
		assertTrue(sent, sent.contains("\"OrderId\":\"7411\"") && sent.contains("钱先生")
				&& sent.contains("\"TrusteeshipAmount\":\"36000.00\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
