package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 用户画像 (the customer list's 补充回访 row button): the owner's portrait of that order comes
 * from getHandler_CustomerPortrait; an owner without one gets the failure view and the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class UserHuaxiangActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static UserHuaxiangActivity open(String orderId, String owner) throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        ShadowToast.reset();
        // as NewCustomerListActivity starts it for a row
        UserHuaxiangActivity activity = Robolectric.buildActivity(UserHuaxiangActivity.class, new Intent()
                .putExtra("orderId", orderId).putExtra("yzsoufunId", owner).putExtra("businesstype", 1)).setup().get();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null
                && ((TextView) activity.findViewById(R.id.zxb_customer_details_phone_num_tv)).getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(UserHuaxiangActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnersPortraitIsShown() throws Exception {
        UserHuaxiangActivity activity = open("8001", "60001");
        assertEquals("13900000011", text(activity, R.id.zxb_customer_details_phone_num_tv));
        assertEquals("来源：天下潜客", text(activity, R.id.zxb_customer_details_laiyuan_tv));
        assertEquals("待回访", text(activity, R.id.zxb_customer_details_callstatus_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zxb_customer_details_content_lv).getVisibility());
    }

    @Test
    public void anOwnerWithoutPortraitGetsTheFailureView() throws Exception {
        UserHuaxiangActivity activity = open("8002", "60002");
        assertEquals("没有该用户的画像", ShadowToast.getTextOfLatestToast());
        assertEquals("点击屏幕重新加载", text(activity, R.id.zxb_customer_details_nodata));
    }
}
