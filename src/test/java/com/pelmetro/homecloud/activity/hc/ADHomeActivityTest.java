package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's advertising home (home page's ad entry when the customer has ad orders): the running ad
 * order (api/display/pagedList, product 55) and yesterday's exposure and clicks come from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ADHomeActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String text(ADHomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theAdOrderAndYesterdaysFiguresAreShown() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "c30001";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);

        ADHomeActivity activity = Robolectric.buildActivity(ADHomeActivity.class, new Intent()).setup().get();
        for (int i = 0; i < 200 && (text(activity, R.id.tv_cloud_date).isEmpty()
                || text(activity, R.id.tv_ad_exp_num).isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_content).getVisibility());
        assertEquals("2026-12-01-2027-02-28", text(activity, R.id.tv_cloud_date));
        assertEquals("1523", text(activity, R.id.tv_ad_exp_num));
        assertEquals("12.5%", text(activity, R.id.tv_ad_exp_perc));
        assertEquals("86", text(activity, R.id.tv_ad_click_num));
        assertEquals("3.1%", text(activity, R.id.tv_ad_click_perc));   // "-3.1%" is shown as down
    }

    /** hc_cloud's home icon 广告投放 (its company runs an ad order) shows yesterday's figures of its company. */
    @Test
    public void theHomeIconShowsTheFiguresOfTheCallersCompany() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_cloud", "hc_cloud123");
        ADHomeActivity activity = HcLogin.open(ADHomeActivity.class, HcLogin.icon(home, "广告投放"));
        // its running order too has come (GetADListTask keeps it in the static currentOrder, which the next screen reads)
        HcLogin.waitFor(() -> "2048".equals(text(activity, R.id.tv_ad_exp_num)) && !text(activity, R.id.tv_cloud_date).isEmpty());
        assertEquals("2048", text(activity, R.id.tv_ad_exp_num));
        assertEquals("131", text(activity, R.id.tv_ad_click_num));
        assertEquals("1.5%", text(activity, R.id.tv_ad_click_perc));
    }
}
