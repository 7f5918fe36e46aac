package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** HC's call-out (UserHuaxiangActivity's 外呼, request 1100): 确定 asks getHandler_Outbound to call the customer of the order from the user's phone; the platform's number is dialled and isOutCall goes back, so the portrait opens the completion of the owner's phone, where a wrong guess uses up a try. */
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
        Intent open = HcLogin.customer("hc_tj", "hc_tj123", "王先生", R.id.bt_draw);
        assertEquals(UserHuaxiangActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<UserHuaxiangActivity> screen = Robolectric.buildActivity(UserHuaxiangActivity.class, open).setup();
        UserHuaxiangActivity portrait = screen.get();
        TextView phone = (TextView) portrait.findViewById(R.id.zxb_customer_details_phone_num_tv);
        HcLogin.waitFor(() -> phone.getText().length() > 0);
        HcLogin.tap(portrait.findViewById(R.id.zxb_customer_details_bottom_call_ll));
        ShadowActivity.IntentForResult call = shadowOf(portrait).getNextStartedActivityForResult();
        assertNotNull("外呼 opened nothing: " + ShadowToast.getTextOfLatestToast(), call);
        assertEquals(1100, call.requestCode);
        screen.pause().stop();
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

        // back on the portrait, which reloads: its 2 tries (CanTryCount) open the phone's completion (homeforb/app/txy/complementphone)
        shadowOf(portrait).receiveResult(call.intent, shadow.getResultCode(), shadow.getResultIntent());
        screen.restart().resume();
        CompletionPhoneNumActivity completion = HcLogin.open(CompletionPhoneNumActivity.class, HcLogin.next(portrait));
        assertEquals("139", ((TextView) completion.findViewById(R.id.completion_phonenum_left_tv)).getText().toString());
        assertEquals("0011", ((TextView) completion.findViewById(R.id.completion_phonenum_right_tv)).getText().toString());
        ((EditText) completion.findViewById(R.id.completion_phonenum_middle_ed)).setText("1111");
        ShadowToast.reset();
        completion.findViewById(R.id.completion_phonenum_bottom_save_tv).performClick();
        HcLogin.waitFor(() -> "手机号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("补全手机号码 (共剩余1次重试机会)", ((TextView) completion.findViewById(R.id.completion_phonenum_abovetip_tv)).getText().toString());
        ((EditText) completion.findViewById(R.id.completion_phonenum_middle_ed)).setText("0000");
        completion.findViewById(R.id.completion_phonenum_bottom_save_tv).performClick();
        HcLogin.waitFor(completion::isFinishing);
        assertEquals("补全成功", ShadowToast.getTextOfLatestToast());
        assertTrue(HcLogin.store("hc_txy_phones").contains("\"orderid\":\"8001\",\"phone\":\"13900000011\",\"complemented\":\"1\""));
    }
}
