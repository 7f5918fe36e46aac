package com.solvivo.jc.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.utils.DataHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's OA 登录 (OaLoginActivity; nothing in J starts it, the OA app opens it with the link
 * solvivojc://oalogin?data={"email","token"}): OALogin makes the OA account the user, with its OA name and city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OaLoginActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void logsTheOaAccountIn() {
		AgentApp app = AgentApp.getInstance();
		// the OA app's link names no class: the manifest's intent-filter leads it here
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("solvivojc://oalogin?data="
				+ Uri.encode("{\"email\":\"oa_li@example.com\",\"token\":\"oa-token-5521\"}")));
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		assertNotNull("nothing opens the OA link", target);
		assertEquals(OaLoginActivity.class.getName(), target.activityInfo.name);
		intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		final OaLoginActivity activity = Robolectric.buildActivity(OaLoginActivity.class, intent).setup().get();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		UserInfo user = app.getUserInfo2();
		assertNotNull("no user after the OA login", user);
		assertEquals("20061", user.soufunid);
		assertEquals("李经理", user.realname);
		assertEquals("上海", user.cityname);
		assertEquals("1", new DataHelper(app).getString("solvivo_home", "isOaLogin"));
	}
}
