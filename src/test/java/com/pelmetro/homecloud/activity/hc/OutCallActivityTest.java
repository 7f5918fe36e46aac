package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.ClickUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInServer;

/** HC's call-out (UserHuaxiangActivity's 外呼, request 1100): 确定 asks getHandler_Outbound to call the customer of the order from the user's phone; the platform's number is dialled and isOutCall goes back, so the portrait opens the completion of the owner's phone, where a wrong guess uses up a try, the right digits complete the number and a wrong guess on the last try locks the form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class OutCallActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** A fresh app has had no 外呼 tap yet: ClickUtils keeps the time of the last one from an earlier test. */
    @Before
    public void noTapYet() throws Exception {
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** hc_tj's 外呼 of 王先生 from his portrait, placed; the completion of his phone the portrait then opens (2 tries). */
    private static CompletionPhoneNumActivity callOut() throws Exception {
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
        // the same start off the list of started screens, so what the portrait opens next is the completion
        shadowOf(portrait).getNextStartedActivity();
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
        return completion;
    }

    /** A wrong guess, once answered. */
    private static void guessWrong(CompletionPhoneNumActivity completion) throws Exception {
        ((EditText) completion.findViewById(R.id.completion_phonenum_middle_ed)).setText("1111");
        ShadowToast.reset();
        HcLogin.tap(completion.findViewById(R.id.completion_phonenum_bottom_save_tv));
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void theCallIsPlacedForTheOrder() throws Exception {
        CompletionPhoneNumActivity completion = callOut();
        guessWrong(completion);
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("补全手机号码 (共剩余1次重试机会)", ((TextView) completion.findViewById(R.id.completion_phonenum_abovetip_tv)).getText().toString());
        ((EditText) completion.findViewById(R.id.completion_phonenum_middle_ed)).setText("0000");
        HcLogin.tap(completion.findViewById(R.id.completion_phonenum_bottom_save_tv));
        HcLogin.waitFor(completion::isFinishing);
        assertEquals("补全成功", ShadowToast.getTextOfLatestToast());
        assertTrue(HcLogin.store("hc_txy_phones").contains("\"orderid\":\"8001\",\"phone\":\"13900000011\",\"complemented\":\"1\""));
    }

    @Test
    public void aWrongGuessOnTheLastTryLocksTheForm() throws Exception {
        CompletionPhoneNumActivity completion = callOut();
        guessWrong(completion);
        guessWrong(completion);
        assertEquals("由于您对该业主手机号补全失败次数超出上限，不能再对此业主手机号进行补全", ShadowToast.getTextOfLatestToast());
        assertFalse(completion.isFinishing());
        assertEquals("重试次数耗尽 无法填写", ((TextView) completion.findViewById(R.id.completion_phonenum_belowtip_tv)).getText().toString());
        assertEquals(View.GONE, completion.findViewById(R.id.completion_phonenum_bottom_ll).getVisibility());
    }
}
