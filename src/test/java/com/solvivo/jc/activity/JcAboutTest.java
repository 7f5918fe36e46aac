package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/**
 * 关于建材帮 (PersonFragment's 关于 opens AboutActivity, SINGLE_TOP, no extras): 检查升级 asks the
 * server for the newest version (CheckUpdate), and a newer one opens UpdateActivity with its
 * address and version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcAboutTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/** j_demo's login, then 我的's 关于. */
	static AboutActivity about() {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		main.findViewById(R.id.rl_about).performClick();
		return HcLogin.open(AboutActivity.class, HcLogin.next(main));
	}

	@Test
	public void aNewerVersionOpensTheUpdate() {
		AboutActivity activity = about();
		HSession.tap(activity.findViewById(R.id.rl_updata));
		final AgentApp app = AgentApp.getInstance();
		JcSession.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent update = shadowOf(app).getNextStartedActivity();
		assertNotNull("no update screen opened", update);
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("4.6.0", update.getStringExtra("app_version"));
		assertEquals(StandInServer.start() + "/files/apk/jcb_android_4.6.0.apk", update.getStringExtra("update_url"));
	}

	@Test
	public void theUpdateIsDownloadedIntoTheAppsOwnFolderAndInstalled() throws Exception {
		HSession.forgetFileProviderRoots();
		// a mounted card with room for the update
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		AboutActivity about = about();
		HSession.tap(about.findViewById(R.id.rl_updata));
		final AgentApp app = AgentApp.getInstance();
		JcSession.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		UpdateActivity update = HcLogin.open(UpdateActivity.class, shadowOf(app).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JcSession.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the provider's root for the app's own external files folder
		assertEquals("content://com.solvivo.home.fileprovider/external_files/jcb_android_4.6.0.apk", install.getData().toString());
	}
}
