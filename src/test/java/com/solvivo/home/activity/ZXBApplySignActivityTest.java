package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.jc.activity.SearchEstateActivity;
import com.solvivo.jc.entity.SignContractDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 申请装修保签约 opened from the review screen's 修改 (ZXBCheckActivity: update 1 and orderId): the
 * form shows the contract cached under "ZXBao", a finger on a date row opens the date picker, its 楼盘 is
 * picked in J's estate search, and 下一步
 * hands the edited contract to the contract-photo screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the date picker's wheels measure their text: 0 px in the legacy graphics
public class ZXBApplySignActivityTest {

	@Test
	public void editsTheCachedContractAndHandsItOn() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// As ZXBUploadPicActivity caches it after a first application, here still without 竣工日期.
		SignContractDetail d = new SignContractDetail();
		d.yztruename = "孙先生";
		d.yzidentitynumber = "110101198801011230";
		d.estateId = "3302";
		d.estateName = "测试家园";
		d.starttime = "2026-12-21";
		d.completetime = "";
		d.contracttype = "1";
		d.contracttypename = "包工包料";
		d.orderamount = "120000.00";
		d.trusteeshiptype = "32";
		d.trusteeshipShowName = "分期托管(30%)";
		d.trusteeshipamount = "36000.00";
		d.contractimages = "http://127.0.0.1/files/1/a.jpg;http://127.0.0.1/files/2/b.jpg";
		CacheManager.get(app, "ZXBao").put("7421", d);

		// Opened by Intent after the login: only ZXBCheckActivity starts ZXBApplySignActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(app, ZXBApplySignActivity.class);
		intent.putExtra("update", 1);
		intent.putExtra("orderId", "7421");
		ZXBApplySignActivity activity = Robolectric.buildActivity(ZXBApplySignActivity.class, intent).setup().get();
		assertEquals("孙先生", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
		assertEquals("测试家园", ((TextView) activity.findViewById(R.id.tv_building)).getText().toString());
		assertEquals("分期托管(30%)", ((TextView) activity.findViewById(R.id.tv_trusteeship_mode)).getText().toString());

		// 开工日期 and 竣工日期: a finger on each row opens the date picker, whose laid-out 确定 puts the date it shows in the row.
		String today = null;
		for (int[] row : new int[][] {{R.id.rl_start_date, R.id.tv_start_date}, {R.id.rl_end_date, R.id.tv_end_date}}) {
			PopupWindow before = shadowOf(app).getLatestPopupWindow();
			HSession.tap(activity.findViewById(row[0]));
			PopupWindow picker = shadowOf(app).getLatestPopupWindow();
			assertTrue("no date picker", picker != before && picker.isShowing());
			today = ((TextView) picker.getContentView().findViewById(R.id.tv_showselect)).getText().toString();
			// the bar beside 确定 is drawn white, not on the popup's dark veil
			View root = picker.getContentView().getRootView(), confirm = root.findViewById(R.id.tv_confirm);
			Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(drawn));
			int[] at = new int[2];
			confirm.getLocationInWindow(at);
			int bar = drawn.getPixel(at[0] - 1, at[1] + 1);
			assertEquals(Integer.toHexString(bar), Color.WHITE, bar);
			HSession.tap(picker.getContentView().findViewById(R.id.tv_confirm));
			assertTrue(today, today.matches("\\d{4}-\\d{2}-\\d{2}"));
			assertEquals(today, ((TextView) activity.findViewById(row[1])).getText().toString());
		}

		// 楼盘: J's estate search, under H's Application, hands the tapped estate back to the form.
		HSession.tap(activity.findViewById(R.id.rl_building));
		Intent search = shadowOf(activity).getNextStartedActivity();
		SearchEstateActivity estates = Robolectric.buildActivity(SearchEstateActivity.class, search).setup().get();
		((EditText) estates.findViewById(R.id.et_community)).setText("花园");
		final ListView matches = (ListView) estates.findViewById(R.id.lv_match);
		HSession.waitFor(() -> matches.getVisibility() == View.VISIBLE && matches.getAdapter() != null
				&& matches.getAdapter().getCount() > 1);
		Thread.sleep(1100);
		matches.performItemClick(matches.getAdapter().getView(1, null, matches), 1, 1);
		assertTrue(estates.isFinishing());
		shadowOf(activity).receiveResult(search, shadowOf(estates).getResultCode(), shadowOf(estates).getResultIntent());
		assertEquals("望京花园", ((TextView) activity.findViewById(R.id.tv_building)).getText().toString());

		((EditText) activity.findViewById(R.id.et_order_money)).setText("150000");
		HSession.tap(activity.findViewById(R.id.tv_next));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("下一步 opened nothing: " + ShadowToast.getTextOfLatestToast(), next);
		assertEquals(ZXBUploadPicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("update", 0));
		assertEquals("7421", next.getStringExtra("orderId"));
		SignContractDetail scd = (SignContractDetail) next.getSerializableExtra("scd");
		assertEquals("孙先生", scd.yztruename);
		assertEquals("3302", scd.estateId);
		assertEquals("望京花园", scd.estateName);
		assertEquals(today, scd.starttime);
		assertEquals("150000.00", scd.orderamount);
	}

	@Test
	public void feeOfARoundAmountHasNoExtraCent() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		SignContractDetail d = new SignContractDetail();
		d.yztruename = "孙先生";
		d.trusteeshiptype = "33";
		d.trusteeshipShowName = "全额托管(7%)";
		d.TrusteeshipRate = "0.07";
		CacheManager.get(app, "ZXBao").put("7422", d);
		Intent intent = new Intent(app, ZXBApplySignActivity.class).putExtra("update", 1).putExtra("orderId", "7422");
		ZXBApplySignActivity activity = Robolectric.buildActivity(ZXBApplySignActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_order_money)).setText("100");
		// 100 x 7% is 7.00 exactly
		assertEquals("7.00", ((TextView) activity.findViewById(R.id.tv_trusteeship_money)).getText().toString());
	}

	@Test
	public void backLeavesWhenNothingIsCached() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		Intent intent = new Intent(app, ZXBApplySignActivity.class).putExtra("update", 1).putExtra("orderId", "7423");
		ZXBApplySignActivity activity = Robolectric.buildActivity(ZXBApplySignActivity.class, intent).setup().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
