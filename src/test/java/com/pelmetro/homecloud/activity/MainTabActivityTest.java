package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.pelmetro.homecloud.manager.UpdateManager;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

import lecho.lib.hellocharts.view.LineChartView;
import standin.StandInServer;

/**
 * HC's tabs after a login: home first, whose chart draws the city's trend
 * (interface/home/queryHomeTrackCount) and opens it on a tap, and the "mine" tab shows the user's own
 * name and fang-coin balance from the server (customer/customerDetail, fangcoin/getfangcoininfo); a
 * newer version announced by the update check opens the update screen.
 * Robolectric's TabActivity hands out a TabHost of its own that records the tabs without starting
 * them, and whose clearAllTabs (called by MainTabActivity before it adds the tabs) fails on it;
 * the shadow below lets that call pass (nothing is there to clear), and the test opens a tab's
 * screen with the intent the tab holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class MainTabActivityTest {

    @Implements(android.widget.TabHost.class)
    public static class ClearableTabHost extends ShadowTabHost {
        @Implementation
        protected void clearAllTabs() {
        }
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void mineTabShowsNameAndBalanceOfTheLoggedInUser() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login()).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(host.getSpecByTag(MainTabActivity.TAB_HOME)).getContentAsIntent().getComponent().getClassName());

        Intent mineTab = shadowOf(host.getSpecByTag(MainTabActivity.TAB_INFO)).getContentAsIntent();
        MineActivity mine = (MineActivity) Robolectric.buildActivity(MineActivity.class, mineTab).setup().get();
        TextView money = (TextView) mine.findViewById(R.id.tv_money);
        TextView company = (TextView) mine.findViewById(R.id.tv_company);
        HcLogin.waitFor(() -> "1280.00".equals(money.getText().toString())
                && "测试顾问".equals(company.getText().toString()));
        assertEquals("1280.00", money.getText().toString());
        assertEquals("测试顾问", company.getText().toString());
    }

    @Test
    public void theUpdateCheckOfTheTabsOpensTheNewerVersion() throws Exception {
        Robolectric.buildActivity(MainTabActivity.class, HcLogin.login()).setup();
        // the tabs check for an update (updateinfo.aspx) 2.5 s after they open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HcLogin.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no update screen", update);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("8.6.4", update.getStringExtra(UpdateManager.APK_UPDATE_VERSION));
        assertEquals("homecloud_8.6.4.apk", update.getStringExtra(UpdateManager.APK_NAME));
    }

    @Test
    public void homeTabDrawsTheCitysTrendAndATapOpensIt() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login()).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        Intent homeTab = shadowOf(host.getSpecByTag(MainTabActivity.TAB_HOME)).getContentAsIntent();
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, homeTab).setup().get();
        LineChartView chart = (LineChartView) home.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> chart.getLineChartData().getAxisXBottom() != null
                && chart.getLineChartData().getLines().get(0).getValues().size() == 3);
        assertEquals(3, chart.getLineChartData().getLines().get(0).getValues().size());
        HSession.tap(chart);
        assertEquals(HomeChartActivity.class.getName(), HcLogin.next(home).getComponent().getClassName());
    }

    /** hc_cloud, a verified company, finds its own record on 我的 (customer/customerDetail by its sfyt). */
    @Test
    public void mineTabShowsTheVerifiedCompanyOfHcCloud() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login("hc_cloud", "hc_cloud123")).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                shadowOf(host.getSpecByTag(MainTabActivity.TAB_INFO)).getContentAsIntent()).setup().get();
        TextView state = (TextView) mine.findViewById(R.id.tv_confirm_private);
        HcLogin.waitFor(() -> "已认证".equals(state.getText().toString()));
        assertEquals("已认证", state.getText().toString());
        assertEquals("云测试公司", ((TextView) mine.findViewById(R.id.tv_company)).getText().toString());
    }
}
