package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 用户画像 (a row's button of the customer list, after a login): the owner's portrait of that
 * order comes from getHandler_CustomerPortrait; an owner without one gets the failure view and the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class UserHuaxiangActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Taps 用户画像 on the row of that owner in hc_test's customer list. */
    private static UserHuaxiangActivity open(String owner) {
        Intent portrait = HcLogin.customer(owner, R.id.bt_draw);
        ShadowToast.reset();
        UserHuaxiangActivity activity = HcLogin.open(UserHuaxiangActivity.class, portrait);
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || text(activity, R.id.zxb_customer_details_phone_num_tv).length() > 0);
        return activity;
    }

    private static String text(UserHuaxiangActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnersPortraitIsShown() {
        UserHuaxiangActivity activity = open("王先生");
        assertEquals("13900000011", text(activity, R.id.zxb_customer_details_phone_num_tv));
        assertEquals("来源：天下潜客", text(activity, R.id.zxb_customer_details_laiyuan_tv));
        assertEquals("待回访", text(activity, R.id.zxb_customer_details_callstatus_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zxb_customer_details_content_lv).getVisibility());
    }

    @Test
    public void anOwnerWithoutPortraitGetsTheFailureView() {
        UserHuaxiangActivity activity = open("zhao");
        assertEquals("没有该用户的画像", ShadowToast.getTextOfLatestToast());
        assertEquals("点击屏幕重新加载", text(activity, R.id.zxb_customer_details_nodata));
    }
}
