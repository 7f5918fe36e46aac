package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.jc.entity.SignContractDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 申请装修保签约 opened from the review screen's 修改 (ZXBCheckActivity: update 1 and orderId): the
 * form shows the contract cached under "ZXBao", and 下一步 hands the edited contract to the
 * contract-photo screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ZXBApplySignActivityTest {

	@Test
	public void editsTheCachedContractAndHandsItOn() {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);
		// As ZXBUploadPicActivity caches it after a first application.
		SignContractDetail d = new SignContractDetail();
		d.yztruename = "孙先生";
		d.yzidentitynumber = "110101198801011230";
		d.estateId = "3302";
		d.estateName = "测试家园";
		d.starttime = "2026-12-21";
		d.completetime = "2027-03-21";
		d.contracttype = "1";
		d.contracttypename = "包工包料";
		d.orderamount = "120000.00";
		d.trusteeshiptype = "32";
		d.trusteeshipShowName = "分期托管(30%)";
		d.trusteeshipamount = "36000.00";
		d.contractimages = "http://127.0.0.1/files/1/a.jpg;http://127.0.0.1/files/2/b.jpg";
		CacheManager.get(app, "ZXBao").put("7421", d);

		Intent intent = new Intent(app, ZXBApplySignActivity.class);
		intent.putExtra("update", 1);
		intent.putExtra("orderId", "7421");
		ZXBApplySignActivity activity = Robolectric.buildActivity(ZXBApplySignActivity.class, intent).setup().get();
		assertEquals("孙先生", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
		assertEquals("测试家园", ((TextView) activity.findViewById(R.id.tv_building)).getText().toString());
		assertEquals("分期托管(30%)", ((TextView) activity.findViewById(R.id.tv_trusteeship_mode)).getText().toString());

		((EditText) activity.findViewById(R.id.et_order_money)).setText("150000");
		activity.findViewById(R.id.tv_next).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("下一步 opened nothing: " + ShadowToast.getTextOfLatestToast(), next);
		assertEquals(ZXBUploadPicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("update", 0));
		assertEquals("7421", next.getStringExtra("orderId"));
		SignContractDetail scd = (SignContractDetail) next.getSerializableExtra("scd");
		assertEquals("孙先生", scd.yztruename);
		assertEquals("3302", scd.estateId);
		assertEquals("2026-12-21", scd.starttime);
		assertEquals("150000.00", scd.orderamount);
	}
}
