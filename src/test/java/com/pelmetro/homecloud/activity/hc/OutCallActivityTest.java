package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.PassportPhone = "13800000003";
        user.customerId = "40001";
        user.BCity = "北京";
        user.BStatus = 3;
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as UserHuaxiangActivity starts it
        OutCallActivity activity = Robolectric.buildActivity(OutCallActivity.class,
                new Intent().putExtra("orderid", "8001").putExtra("cityid", "1")).setup().get();
        assertEquals("13800000003", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        activity.findViewById(R.id.btn_right).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("isOutCall", false));
        Intent dial = shadow.getNextStartedActivity();
        assertTrue(String.valueOf(dial), dial != null && String.valueOf(dial.getData()).endsWith("01058001234"));

        String calls;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_outbound").openStream()) {
            calls = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(calls, calls.contains("8001") && calls.contains("13800000003"));
    }
}
