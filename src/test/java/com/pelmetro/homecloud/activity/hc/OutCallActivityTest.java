package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** HC's call-out (UserHuaxiangActivity's 外呼, request 1100): 确定 asks getHandler_Outbound to call the customer of the order from the user's phone; the platform's number is dialled and isOutCall goes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class OutCallActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCallIsPlacedForTheOrder() throws Exception {
        // hc_tj (a verified consultant: user/management status 3) taps 用户画像 on 王先生's row of his customers and 外呼 there
        UserHuaxiangActivity portrait = HcLogin.open(UserHuaxiangActivity.class,
                HcLogin.customer("hc_tj", "hc_tj123", "王先生", R.id.bt_draw));
        TextView phone = (TextView) portrait.findViewById(R.id.zxb_customer_details_phone_num_tv);
        HcLogin.waitFor(() -> phone.getText().length() > 0);
        HcLogin.tap(portrait.findViewById(R.id.zxb_customer_details_bottom_call_ll));
        ShadowActivity.IntentForResult call = shadowOf(portrait).getNextStartedActivityForResult();
        assertNotNull("外呼 opened nothing: " + ShadowToast.getTextOfLatestToast(), call);
        assertEquals(1100, call.requestCode);
        OutCallActivity activity = HcLogin.open(OutCallActivity.class, call.intent);
        assertEquals("13800000101", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        activity.findViewById(R.id.btn_right).performClick();
        HcLogin.waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("isOutCall", false));
        Intent dial = shadow.getNextStartedActivity();
        assertTrue(String.valueOf(dial), dial != null && String.valueOf(dial.getData()).endsWith("01058001234"));

        String calls = HcLogin.store("hc_outbound");
        assertTrue(calls, calls.contains("8001") && calls.contains("13800000101"));
    }
}
