package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
