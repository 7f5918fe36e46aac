package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 修改手机号, after hc_test's login: a code is sent to the current phone (appsendsmstooldphone.api) and
 * verified (appverifysmstooldphone.api), then a code is sent to the new number (appsendsms.api) and the
 * number is changed with it (appverifysmstobindorchangebind.api).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChangePhoneActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void thePhoneIsChangedAfterTheOldCodeIsVerified() throws Exception {
        HcLogin.login();
        // opened by Intent: nothing in the tree opens this screen
        ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class, new Intent()).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.et_change_phone);
        EditText code = (EditText) activity.findViewById(R.id.et_change_code);
        final TextView title = (TextView) activity.findViewById(R.id.tv_change_title);
        // the code of the current phone is sent first (appsendsmstooldphone.api)
        HSession.tap(activity.findViewById(R.id.tv_change_getcode));
        HcLogin.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("123456");
        activity.findViewById(R.id.button_change).performClick();
        HcLogin.waitFor(() -> "重置手机号".equals(title.getText().toString()));

        phone.setText("13900000151");
        ShadowToast.reset();
        activity.findViewById(R.id.tv_change_getcode).performClick();
        HcLogin.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("123456");
        activity.findViewById(R.id.button_change).performClick();
        HcLogin.waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
