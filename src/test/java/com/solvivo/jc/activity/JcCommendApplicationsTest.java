package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 推荐应用 (AboutActivity / ZXBAboutActivity open CommendApplicationsActivity, no extras): a tapped
 * app that is not installed is offered for download: "从房天下下载" fetches that row's apk from the
 * server and hands it to the installer, "从市场下载" opens the market page of that row's package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcCommendApplicationsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** 关于's 推荐应用. */
	private static CommendApplicationsActivity open() {
		AboutActivity about = JcAboutTest.about();
		HSession.tap(about.findViewById(R.id.rl_commend_app));
		return HcLogin.open(CommendApplicationsActivity.class, HcLogin.next(about));
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void aTappedAppOpensItsMarketPage() {
		// a market app on the device
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solvivo.decoration.app"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.market";
		info.activityInfo.name = "com.example.market.Details";
		shadowOf(AgentApp.getInstance().getPackageManager()).addResolveInfoForIntent(market, info);

		CommendApplicationsActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.lv_app_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		assertEquals("房天下装修 - 房天下出品",
				((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(market.getData(), next.getData());
	}

	@Test
	public void aTappedAppIsDownloadedFromTheServerAndInstalled() throws Exception {
		HSession.forgetFileProviderRoots();
		CommendApplicationsActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.lv_app_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		list.performItemClick(list.getChildAt(2), 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/downloads").openStream()) {
			String downloads = new String(in.readAllBytes(), "UTF-8");
			assertTrue(downloads, downloads.contains("/decoration_android_60000_2.2.0.apk"));
		}
	}
}
