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
 * HC's 装修帮 management centre (home page's 装修帮 icon, product 58 → flag 3): the bought version
 * comes from homecloudbooth/homecloudorderlist, the content counts from accountpromote and the
 * appointment/call/IM figures from ebcenter's yuyue.do, each the user's business's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class OtherManagementActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String text(OtherManagementActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCentreShowsTheBoughtVersionAndTheFigures() {
        HomeMainActivity home = HcLogin.home("hc_test", "hc_pass123");
        OtherManagementActivity activity = HcLogin.open(OtherManagementActivity.class, HcLogin.icon(home, "装修帮"));
        HcLogin.waitFor(() -> !text(activity, R.id.other_management_date_tv).isEmpty()
                && !text(activity, R.id.other_management_case_num_tv).isEmpty()
                && !text(activity, R.id.other_management_yuyue_num_tv).isEmpty());
        assertEquals("装修帮标准版", text(activity, R.id.other_management_banben_tv));
        assertEquals("2026.12.01-2027.11.30", text(activity, R.id.other_management_date_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_management_content_num_ll).getVisibility());
        assertEquals("12", text(activity, R.id.other_management_case_num_tv));
        assertEquals("3", text(activity, R.id.other_management_desigener_num_tv));
        assertEquals("2", text(activity, R.id.other_management_mendian_num_tv));
        assertEquals("25", text(activity, R.id.other_management_yuyue_num_tv));
        assertEquals("8", text(activity, R.id.other_management_tonghua_num_tv));
        assertEquals("41", text(activity, R.id.other_management_im_num_tv));
    }
}
