package com.pelmetro.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * HC's start: SolviVoApplication.onCreate opens the user cache on disk, so after a restart the
 * logged-in user is still known (MainSplashActivity then opens the tabs, not the login).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SolviVoApplicationTest {

	@Test
	public void aRestartStillKnowsTheLoggedInUser() {
		SolviVoApplication app = SolviVoApplication.getSelf();
		Userinfo user = new Userinfo();
		user.PassportID = "30001";
		user.PassportUserName = "hc_test";
		app.setUserInfo(user);

		// the process restarts: a new Application over the same files
		SolviVoApplication restarted = new SolviVoApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
				ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		assertNotNull("the user was lost in the restart", restarted.getUserInfo());
		assertEquals("30001", restarted.getUserInfo().PassportID);
	}
}
