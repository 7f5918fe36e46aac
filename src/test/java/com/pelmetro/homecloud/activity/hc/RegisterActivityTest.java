package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivity;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;

import standin.StandInServer;

/**
 * HC's registration (login screen's "注册"): the number is looked up (getPassportandCustomerIds: no
 * account yet), the code is sent (appsendmobilecode, operatetype 2), and appvalidmobilebind with
 * operatetype 2 registers it; on success the dialog's 确定 opens the login screen with the new user
 * name; a wrong code shows the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Opens 注册 from the login screen and fills it in; returns it once 注册 is tapped. */
    private static RegisterActivity register(String phone, String code, String name) throws Exception {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.tv_login_toregister).performClick();
        RegisterActivity activity = HcLogin.open(RegisterActivity.class, HcLogin.next(login));
        ((EditText) activity.findViewById(R.id.cellPhoneNumber)).setText(phone);
        ShadowToast.reset();
        activity.findViewById(R.id.getVerificationCode).performClick();
        HcLogin.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // the countdown's timer runs until its last tick is handled: stop it
        Field f = RegisterActivity.class.getDeclaredField("timer");
        f.setAccessible(true);
        if (f.get(activity) != null) {
            ((Timer) f.get(activity)).cancel();
        }
        ((EditText) activity.findViewById(R.id.verificationCode)).setText(code);
        ((EditText) activity.findViewById(R.id.user_name_new)).setText(name);
        ((EditText) activity.findViewById(R.id.pass_word_new)).setText("reg12345");
        ShadowToast.reset();
        activity.findViewById(R.id.registered).performClick();
        return activity;
    }

    @Test
    public void theSentCodeRegistersAndOpensTheLoginWithTheNewName() throws Exception {
        RegisterActivity activity = register("13900000271", "123456", "hc_reg271");
        HcLogin.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null);
        HSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel)); // 确定
        Intent next = HcLogin.next(activity);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hc_reg271", next.getStringExtra("username"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        RegisterActivity activity = register("13900000272", "000000", "hc_reg272");
        HcLogin.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
