package com.solvivo.home.activity;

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
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.manager.AcceptanceDBManager;
import com.solvivo.jc.entity.ConstuctItem;
import com.solvivo.jc.JcSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * A construction voucher to confirm (opened from the customer's receiving-report list): the
 * screen asks the server for the voucher's template and shows it; agreeing sends the
 * confirmation and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CheckTempletActivityTest {
	private String base;
	private AgentApp app;

	@Before
	public void setUp() {
		base = StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
	}

	@Test
	public void showsTheServerTemplateAndSendsTheAgreement() throws Exception {
		ConstuctItem item = new ConstuctItem();
		item.OrderID = "7001";
		item.ID = "9001";
		item.VoucherName = "水电验收";
		item.IsConfirm = 0;
		Intent it = new Intent();
		it.setClass(app, CheckTempletActivity.class);
		it.putExtra("ConstuctItem", item);
		it.putExtra("orderId", "7001");
		it.putExtra("type", 2);
		final CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, it).setup().get();

		final WebView webView = (WebView) activity.findViewById(R.id.webView);
		HSession.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/www/4.3.0-android/confirm/shuidian.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("水电验收", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		Button agree = JcSession.findButton(confirm.getWindow().getDecorView(), "确认同意");
		assertNotNull(agree);
		agree.performClick();
		HSession.waitFor(activity::isFinishing);

		assertTrue(activity.isFinishing());
		String stored = read(base + "/standin/store/constructConfirms");
		assertTrue(stored, stored.contains("7001") && stored.contains("9001"));
	}

	/** With the server down, 确认同意 says the submit failed and takes its 正在提交 spinner away. */
	@Test
	public void aFailedAgreementClosesItsSpinner() throws Exception {
		ConstuctItem item = new ConstuctItem();
		item.OrderID = "7001";
		item.ID = "9001";
		item.VoucherName = "水电验收";
		item.IsConfirm = 0;
		Intent it = new Intent(app, CheckTempletActivity.class);
		it.putExtra("ConstuctItem", item);
		it.putExtra("orderId", "7001");
		it.putExtra("type", 2);
		CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, it).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		HSession.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		Dialog confirm = ShadowDialog.getLatestDialog();
		StandInServer.stopHttp();
		try {
			JcSession.findButton(confirm.getWindow().getDecorView(), "确认同意").performClick();
			HSession.waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StandInServer.restartHttp();
		}
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertNotSame(confirm, spinner);
		assertFalse(spinner.isShowing());
		assertFalse(activity.isFinishing());
	}

	/**
	 * An acceptance form with items left open: 保存 asks the page for its values, the page answers
	 * on the WebView's bridge thread, and the question whether to save anyway is shown; its 保存
	 * keeps the form and closes the screen.
	 */
	@Test
	public void anUnfinishedFormIsSavedAfterTheQuestion() throws Exception {
		Intent it = new Intent(app, CheckTempletActivity.class);
		it.putExtra("type", 1);
		it.putExtra("orderId", "7001");
		it.putExtra("Constructauditid", 31);
		it.putExtra("VoucherName", "水电验收");
		it.putExtra("TemplateUrl", "accept/shuidian.html");
		CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, it).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		assertEquals("javascript:getTagKeyValue()", shadowOf(webView).getLastLoadedUrl());
		CheckTempletActivity.WebJsInterface page = (CheckTempletActivity.WebJsInterface) shadowOf(webView)
				.getJavascriptInterface("android");
		Thread bridge = new Thread(() -> page.save("水管@1|电线@", 1, 0, 1, 0, 0, ""));
		bridge.start();
		bridge.join();
		HSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Button save = JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存");
		assertNotNull(save);
		save.performClick();

		assertTrue(activity.isFinishing());
		assertTrue(new AcceptanceDBManager(app).query("7001", 31).getContent().startsWith("水管@1|电线@|Accepter@"));
	}

	/** 返回 → 保存 keeps the form open until the page hands over its values, which are then saved as they are. */
	@Test
	public void savingOnTheWayOutWaitsForThePagesValues() throws Exception {
		Intent it = new Intent(app, CheckTempletActivity.class);
		it.putExtra("type", 1);
		it.putExtra("orderId", "7001");
		it.putExtra("Constructauditid", 32);
		it.putExtra("VoucherName", "水电验收");
		it.putExtra("TemplateUrl", "accept/shuidian.html");
		CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, it).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);

		HSession.tap(activity.findViewById(R.id.ll_header_left));
		JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存").performClick();
		assertEquals("javascript:getTagKeyValue()", shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		CheckTempletActivity.WebJsInterface page = (CheckTempletActivity.WebJsInterface) shadowOf(webView)
				.getJavascriptInterface("android");
		Thread bridge = new Thread(() -> page.save("水管@1|电线@", 1, 0, 1, 0, 0, ""));
		bridge.start();
		bridge.join();

		assertTrue(activity.isFinishing());
		assertTrue(new AcceptanceDBManager(app).query("7001", 32).getContent().startsWith("水管@1|电线@|Accepter@"));
	}

	/** A message the form's page sends through the bridge (on its own thread) is shown as a toast. */
	@Test
	public void thePagesMessageIsShown() throws Exception {
		Intent it = new Intent(app, CheckTempletActivity.class);
		it.putExtra("type", 1);
		it.putExtra("orderId", "7001");
		it.putExtra("VoucherName", "水电验收");
		it.putExtra("TemplateUrl", "accept/shuidian.html");
		CheckTempletActivity activity = Robolectric.buildActivity(CheckTempletActivity.class, it).setup().get();
		CheckTempletActivity.WebJsInterface page = (CheckTempletActivity.WebJsInterface) shadowOf(
				(WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("android");
		Thread bridge = new Thread(() -> page.toast("请选择验收结果"));
		bridge.start();
		bridge.join();
		HSession.waitFor(() -> "请选择验收结果".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
