package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.utils.LocalStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 申请装修保签约 (the customer detail opens ZXBCheckActivity with orderId and IsShenhe when a
 * contract is cached for the order): 提交审核 posts the cached contract (AddUpdateZhuangXiuBao) and
 * closes; when another merchant's application was approved (IsShenhe 1) nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcZxbCheckTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static String applications() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/jZxbApplications").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static void cacheContract(String orderId) {
		SignContractDetail d = new SignContractDetail();
		d.yztruename = "赵先生";
		d.yzidentitynumber = "110101199001011234";
		d.estateId = "3301";
		d.estateName = "测试花园";
		d.starttime = "2026-12-20";
		d.completetime = "2027-03-20";
		d.contracttype = "1";
		d.orderamount = "100000";
		d.trusteeshiptype = "32";
		d.trusteeshipShowName = "分期托管(30%)";
		d.trusteeshipamount = "30000.00";
		d.contractimages = "http://127.0.0.1/files/1/c.jpg";
		d.update = "";
		LocalStore.getInstance(AgentApp.getInstance()).saveObject(orderId, d);
	}

	private static ZXBCheckActivity open(String orderId, String isShenhe) {
		Intent intent = new Intent(AgentApp.getInstance(), ZXBCheckActivity.class);
		intent.putExtra("IsShenhe", isShenhe);
		intent.putExtra("orderId", orderId);
		return Robolectric.buildActivity(ZXBCheckActivity.class, intent).setup().get();
	}

	@Test
	public void submitSendsTheCachedContract() throws Exception {
		JcSession.login();
		cacheContract("7401");
		final ZXBCheckActivity activity = open("7401", "0");
		HSession.tap(activity.findViewById(R.id.tv_submit_check));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String sent = applications();
		assertTrue(sent, sent.contains("7401") && sent.contains("赵先生") && sent.contains("30000.00"));
	}

	@Test
	public void approvedElsewhereSendsNothing() throws Exception {
		JcSession.login();
		cacheContract("7402");
		ZXBCheckActivity activity = open("7402", "1");
		HSession.tap(activity.findViewById(R.id.tv_submit_check));
		assertEquals("该订单其它商家的签约装修保合同申请已经审核通过，您不能提交了哦", ShadowToast.getTextOfLatestToast());
		JcSession.settle();
		assertFalse(activity.isFinishing());
		assertFalse(applications().contains("7402"));
	}
}
