package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

import standin.StandInServer;

/**
 * HC's 设置 (from the Mine tab): 退出 with 确定 logs the user out and starts the tabs afresh, which
 * open for the visitor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class SettingActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void logoutClearsTheUserAndRestartsTheTabs() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login()).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        Intent mineTab = shadowOf(host.getSpecByTag(MainTabActivity.TAB_INFO)).getContentAsIntent();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, mineTab).setup().get();
        HcLogin.tap(mine.findViewById(R.id.rl_setting));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, HcLogin.next(mine)).setup().get();
        HSession.tap(activity.findViewById(R.id.btn_unload));
        JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(SolviVoApplication.getSelf().getUserInfo());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
        // the tabs open for the visitor, on the home tab
        MainTabActivity visitorTabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertFalse(visitorTabs.isFinishing());
        assertEquals(0, visitorTabs.getTabHost().getCurrentTab());
    }

    /** 设置's update row checks updateinfo.aspx, whose newer version (8.6.4) opens the update screen. */
    @Test
    public void theUpdateRowOpensTheNewerVersion() throws Exception {
        MineActivity mine = HcLogin.mine(HcLogin.login());
        HcLogin.tap(mine.findViewById(R.id.rl_setting));
        SettingActivity activity = HcLogin.open(SettingActivity.class, HcLogin.next(mine));
        HSession.awaitAnswers();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        HcLogin.tap(activity.findViewById(R.id.rl_update));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        HcLogin.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
