package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.MainTabActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import standin.StandInServer;

/**
 * HC's home tab (the tabs' first, after a login): the city's ads (release/adinfosxml) run as a
 * gallery with one dot each, and the city's companies ranked by contacts (App/JJYun/RankOfCity,
 * type 2) show their first three.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class HomeMainActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCitysAdsAndRankingAreShown() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login()).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class,
                shadowOf(host.getSpecByTag(MainTabActivity.TAB_HOME)).getContentAsIntent()).setup().get();
        View ads = home.findViewById(R.id.rl_ad);
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_vp_imgswitch);
        ListView rank = (ListView) home.findViewById(R.id.home_main_rank_mlv);
        HcLogin.waitFor(() -> dots.getChildCount() > 0 && rank.getAdapter() != null);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(2, dots.getChildCount());
        assertEquals(3, rank.getAdapter().getCount());
        View first = rank.getAdapter().getView(0, null, rank);
        assertEquals("望京家装", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("210", ((TextView) first.findViewById(R.id.num_tv)).getText().toString());
    }
}
