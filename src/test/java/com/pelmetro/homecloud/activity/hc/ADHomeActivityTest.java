package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    /** hc_cloud's home icon 广告投放 (its company runs an ad order) shows yesterday's figures of its company. */
    @Test
    public void theHomeIconShowsTheFiguresOfTheCallersCompany() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_cloud", "hc_cloud123");
        ADHomeActivity activity = HcLogin.open(ADHomeActivity.class, HcLogin.icon(home, "广告投放"));
        // its running order too has come (GetADListTask keeps it in the static currentOrder, which the next screen reads)
        HcLogin.waitFor(() -> "2048".equals(text(activity, R.id.tv_ad_exp_num)) && !text(activity, R.id.tv_cloud_date).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_content).getVisibility());
        assertEquals("2026-12-01-2027-05-31", text(activity, R.id.tv_cloud_date));
        assertEquals("2048", text(activity, R.id.tv_ad_exp_num));
        assertEquals("8.0%", text(activity, R.id.tv_ad_exp_perc));
        assertEquals("131", text(activity, R.id.tv_ad_click_num));
        assertEquals("1.5%", text(activity, R.id.tv_ad_click_perc));   // "-1.5%" is shown as down
    }
}
