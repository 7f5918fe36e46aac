package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.StandInServer;

/**
 * HC's start: after the 3 s fade the splash opens the guide on the first run, and the tabs
 * (MainTabActivity) afterwards, whether or not a login is kept; a login older than 30 days is
 * logged out there. A visitor leaves the guide for the tabs, which open without a login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class MainSplashActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private Intent nextAfterFade() {
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("splash not finished", splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheGuide() {
        Intent next = nextAfterFade();
        assertEquals(IntroductActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("new_install", false));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(false, new ShareUtils(app).getBooleanForShare("appGuide", "isFirstRun"));
    }

    @Test
    public void aVisitorLeavesTheGuideForTheTabs() {
        IntroductActivity guide = Robolectric.buildActivity(IntroductActivity.class, nextAfterFade()).setup().get();
        // the guide's first page ends it on a tap
        HSession.tap(((ViewPager) guide.findViewById(R.id.splash_viewpager)).getChildAt(0));
        Intent next = HcLogin.next(guide);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertFalse(tabs.isFinishing());
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        assertNull(SolviVoApplication.getSelf().getUserInfo());
    }

    @Test
    public void keptLoginOfThisVersionOpensTheTabs() {
        Context app = RuntimeEnvironment.getApplication();
        ShareUtils share = new ShareUtils(app);
        share.setBooleanForShare("appGuide", "isFirstRun", false);
        share.setStringForShare("login", "logintime", String.valueOf(System.currentTimeMillis()));
        share.setStringForShare("last_login_version", "version", Apn.version);
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        SolviVoApplication.getSelf().setUserInfo(user);

        Intent next = nextAfterFade();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, SolviVoApplication.isActive);
    }

    @Test
    public void aLoginOlderThan30DaysIsLoggedOut() {
        Context app = RuntimeEnvironment.getApplication();
        ShareUtils share = new ShareUtils(app);
        share.setBooleanForShare("appGuide", "isFirstRun", false);
        HcLogin.login();
        assertNotNull(SolviVoApplication.getSelf().getUserInfo());
        // 31 days later
        share.setStringForShare("login", "logintime", String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));

        Intent next = nextAfterFade();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertNull("still logged in after 31 days", SolviVoApplication.getSelf().getUserInfo());
    }
}
