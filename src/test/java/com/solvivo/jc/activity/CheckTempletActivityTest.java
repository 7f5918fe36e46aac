package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.ConstuctItem;
import com.solvivo.jc.manager.AcceptanceManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 待确认的施工凭证 (J's customer details open CheckTempletActivity with ConstuctItem, orderId and
 * type 2): the voucher's template the server answers (ConstructToConfirm) is shown; 同意, 确认同意
 * sends the confirmation (ConstructConfirm) and closes the screen. A voucher to fill (type 1, 记录验收单
 * of the node acceptance) is saved on the device through the page's android.save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CheckTempletActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheServerTemplateAndSendsTheAgreement() throws Exception {
		JcSession.login();
		ConstuctItem item = new ConstuctItem();
		item.OrderID = "7005";
		item.ID = "9005";
		item.VoucherName = "水电验收";
		item.IsConfirm = 0;
		Intent intent = new Intent(AgentApp.getInstance(), CheckTempletActivity.class);
		intent.putExtra("ConstuctItem", item);
		intent.putExtra("orderId", "7005");
		intent.putExtra("type", 2);
		final CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, intent).setup().get();
		final WebView webView = (WebView) activity.findViewById(R.id.webView);
		JcSession.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/www/4.3.0-android/confirm/shuidian.html", shadowOf(webView).getLastLoadedUrl());

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		Dialog confirm = ShadowDialog.getLatestDialog();
		Button agree = JcSession.findButton(confirm.getWindow().getDecorView(), "确认同意");
		assertNotNull(agree);
		agree.performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String stored;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/constructConfirms").openStream()) {
			stored = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(stored, stored.contains("7005") && stored.contains("9005"));
	}

	/** With the server down, 确认同意 says the submit failed and takes its 正在提交 spinner away. */
	@Test
	public void aFailedAgreementClosesItsSpinner() throws Exception {
		JcSession.login();
		ConstuctItem item = new ConstuctItem();
		item.OrderID = "7005";
		item.ID = "9005";
		item.VoucherName = "水电验收";
		item.IsConfirm = 0;
		Intent intent = new Intent(AgentApp.getInstance(), CheckTempletActivity.class);
		intent.putExtra("ConstuctItem", item);
		intent.putExtra("orderId", "7005");
		intent.putExtra("type", 2);
		CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		JcSession.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		Dialog confirm = ShadowDialog.getLatestDialog();
		StandInServer.stopHttp();
		try {
			JcSession.findButton(confirm.getWindow().getDecorView(), "确认同意").performClick();
			JcSession.waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StandInServer.restartHttp();
		}
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertNotSame(confirm, spinner);
		assertFalse(spinner.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void asksOnTheUiThreadAndSavesAFormWithUnfilledItems() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), CheckTempletActivity.class);
		intent.putExtra("orderId", "7005");
		intent.putExtra("type", 1);
		intent.putExtra("Constructauditid", 3);
		intent.putExtra("VoucherName", "水电验收");
		intent.putExtra("TemplateUrl", "shuidian.html");
		final CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, intent).setup().get();
		final WebView webView = (WebView) activity.findViewById(R.id.webView);
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		assertEquals("javascript:getTagKeyValue()", shadowOf(webView).getLastLoadedUrl());

		// the page answers with its values, one item left unfilled, on the WebView's bridge thread
		final CheckTempletActivity.JsBridge bridge = (CheckTempletActivity.JsBridge) shadowOf(webView).getJavascriptInterface("android");
		Thread page = new Thread(() -> bridge.save("a@1", 3, 0, 1, 0, 0, ""));
		page.start();
		page.join();
		JcSession.waitFor(() -> JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存") != null);
		JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存").performClick();
		assertTrue(activity.isFinishing());
		assertNotNull(new AcceptanceManager(activity).query("7005", 3));
	}

	/** 返回 → 保存 keeps the form open until the page hands over its values, which are then saved as they are. */
	@Test
	public void savingOnTheWayOutWaitsForThePagesValues() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), CheckTempletActivity.class);
		intent.putExtra("orderId", "7005");
		intent.putExtra("type", 1);
		intent.putExtra("Constructauditid", 4);
		intent.putExtra("VoucherName", "水电验收");
		intent.putExtra("TemplateUrl", "shuidian.html");
		CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		HSession.tap(activity.findViewById(R.id.ll_header_left));
		JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存").performClick();
		assertEquals("javascript:getTagKeyValue()", shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		// the page answers on the WebView's bridge thread, one item left unfilled
		CheckTempletActivity.JsBridge bridge = (CheckTempletActivity.JsBridge) shadowOf(webView).getJavascriptInterface("android");
		Thread page = new Thread(() -> bridge.save("a@1", 3, 0, 1, 0, 0, ""));
		page.start();
		page.join();
		assertTrue(activity.isFinishing());
		assertNotNull(new AcceptanceManager(activity).query("7005", 4));
	}

	@Test
	public void thePagesMessageIsShown() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), CheckTempletActivity.class);
		intent.putExtra("orderId", "7005");
		intent.putExtra("type", 1);
		intent.putExtra("Constructauditid", 3);
		intent.putExtra("VoucherName", "水电验收");
		intent.putExtra("TemplateUrl", "shuidian.html");
		CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, intent).setup().get();
		// the page's message comes on the WebView's bridge thread
		final CheckTempletActivity.JsBridge bridge = (CheckTempletActivity.JsBridge) shadowOf(
				(WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("android");
		Thread page = new Thread(() -> bridge.toast("请选择验收结果"));
		page.start();
		page.join();
		JcSession.waitFor(() -> "请选择验收结果".equals(ShadowToast.getTextOfLatestToast()));
	}
}
