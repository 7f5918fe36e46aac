package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/**
 * 个人中心 (the home and the general manager's header open it): it shows the user, and 我的钱包
 * asks the server whether the user may enter (IsUserCanEnter_V1) and, allowed, opens the wallet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PersonCenterActivityNewTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void theWalletOpensWhenTheServerAllowsIt() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// ManagerActivity and IndexActivity open it, which nothing opens: by Intent.
		Intent intent = new Intent(app, PersonCenterActivityNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PersonCenterActivityNew activity = Robolectric.buildActivity(PersonCenterActivityNew.class, intent)
				.setup().get();
		assertEquals("测试管家", ((TextView) activity.findViewById(R.id.tv_GcenterAgentName)).getText().toString());
		// What the system sends a connectivity receiver when it registers.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		HSession.tap(activity.findViewById(R.id.rl_GmyMoney));
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MyMoneyActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void updateCheckOffersTheServersNewerVersion() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// Opened by Intent after the login: only ManagerActivity and IndexActivity start PersonCenterActivityNew, and nothing the program reaches opens them.
		PersonCenterActivityNew activity = Robolectric.buildActivity(PersonCenterActivityNew.class,
				new Intent(app, PersonCenterActivityNew.class)).setup().get();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		HSession.tap(activity.findViewById(R.id.rl_Gupdata));
		HSession.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals("4.6.0", offer.getStringExtra("app_version"));
		// the installed version (the manifest's versionName)
		assertEquals("1.0", offer.getStringExtra("app_old_version"));
		assertEquals("zxb_android_4.6.0.apk", offer.getStringExtra("app_name"));
		HttpURLConnection apk = (HttpURLConnection) new URL(offer.getStringExtra("update_url")).openConnection();
		assertEquals(200, apk.getResponseCode());
		assertEquals(base + "/files/apk/zxb_android_4.6.0.apk", offer.getStringExtra("update_url"));
	}

	@Test
	public void theUpdateIsDownloadedIntoTheAppsOwnFolder() throws Exception {
		// a mounted card with room for the update
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		PersonCenterActivityNew activity = Robolectric.buildActivity(PersonCenterActivityNew.class,
				new Intent(app, PersonCenterActivityNew.class)).setup().get();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		HSession.tap(activity.findViewById(R.id.rl_Gupdata));
		HSession.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				app.getString(R.string.dialog_upgrade)).performClick();
		HSession.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
		assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), install.getStringExtra("update_apk_path"));
		assertTrue(new File(install.getStringExtra("update_apk_path"), "zxb_android_4.6.0.apk").exists());
	}
}
