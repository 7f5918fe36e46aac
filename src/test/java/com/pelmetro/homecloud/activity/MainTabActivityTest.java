package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import lecho.lib.hellocharts.view.LineChartView;
import standin.StandInServer;

/**
 * HC's tabs after a login: home first, whose chart draws the city's trend
 * (interface/home/queryHomeTrackCount) and opens it on a tap, and the "mine" tab shows the
 * consultant's name and fang-coin balance from the server (customer/customerDetail, fangcoin/getfangcoininfo).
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
    public void mineTabShowsNameAndBalanceOfTheLoggedInConsultant() throws Exception {
        // the session LoginNewActivity keeps after applogin.api and user/management
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        user.customerId = "40001";
        user.customerType = 1;
        user.roleType = "1";
        SolviVoApplication.getSelf().setUserInfo(user);

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(host.getSpecByTag(MainTabActivity.TAB_HOME)).getContentAsIntent().getComponent().getClassName());

        Intent mineTab = shadowOf(host.getSpecByTag(MainTabActivity.TAB_INFO)).getContentAsIntent();
        MineActivity mine = (MineActivity) Robolectric.buildActivity(MineActivity.class, mineTab).setup().get();
        TextView money = (TextView) mine.findViewById(R.id.tv_money);
        TextView company = (TextView) mine.findViewById(R.id.tv_company);
        for (int i = 0; i < 200 && !("1280.00".equals(money.getText().toString())
                && "测试顾问".equals(company.getText().toString())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1280.00", money.getText().toString());
        assertEquals("测试顾问", company.getText().toString());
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
        chart.performClick();
        assertEquals(HomeChartActivity.class.getName(), HcLogin.next(home).getComponent().getClassName());
    }
}
