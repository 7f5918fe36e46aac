package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
 * HC's phone binding (Mine tab's "绑定手机号" dialog): appverifysmstobindorchangebind.api binds the number
 * with the code sent to it; a wrong code shows the server's reason and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class BindPhoneActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static BindPhoneActivity bind(String phone, String code) throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class, new Intent()).setup().get();
        ((EditText) activity.findViewById(R.id.et_bind_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_bind_code)).setText(code);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_bind_phone).performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theSentCodeBindsTheNumber() throws Exception {
        BindPhoneActivity activity = bind("13900000161", "123456");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        BindPhoneActivity activity = bind("13900000161", "654321");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
