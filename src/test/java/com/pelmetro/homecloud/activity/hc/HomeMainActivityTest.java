package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's home tab: the city's ads (release/adinfosxml) run as a gallery with one dot each, and the
 * city's companies ranked by contacts (App/JJYun/RankOfCity, type 2) show their first three.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class HomeMainActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCitysAdsAndRankingAreShown() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        user.customerId = "40001";
        user.BCity = "北京";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class).create();
        View ads = controller.get().findViewById(R.id.rl_ad);
        LinearLayout dots = (LinearLayout) controller.get().findViewById(R.id.ll_vp_imgswitch);
        ListView rank = (ListView) controller.get().findViewById(R.id.home_main_rank_mlv);
        controller.start().resume();
        for (int i = 0; i < 200 && (dots.getChildCount() == 0 || rank.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(2, dots.getChildCount());
        assertEquals(3, rank.getAdapter().getCount());
        View first = rank.getAdapter().getView(0, null, rank);
        assertEquals("望京家装", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("210", ((TextView) first.findViewById(R.id.num_tv)).getText().toString());
    }
}
