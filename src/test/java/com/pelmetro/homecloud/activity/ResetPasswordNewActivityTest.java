package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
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
 * 忘记密码 from the login: the code and the new password go to appresetpassword.api, the login comes
 * back with extra "password", and the account then logs in with the new password only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ResetPasswordNewActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static Intent waitForStart(Activity activity, String toast) {
        HcLogin.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || (toast != null && toast.equals(ShadowToast.getTextOfLatestToast())));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static LoginNewActivity login(Intent intent, String user, String password) {
        LoginNewActivity activity = Robolectric.buildActivity(LoginNewActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        ((Button) activity.findViewById(R.id.btn_login)).performClick();
        return activity;
    }

    @Test
    public void forgottenPasswordIsResetAndTheLoginTakesTheNewOne() throws Exception {
        LoginNewActivity first = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        HSession.tap(((TextView) first.findViewById(R.id.tv_login_forget_password)));
        Intent open = shadowOf(first).getNextStartedActivity();
        assertEquals(ResetPasswordNewActivity.class.getName(), open.getComponent().getClassName());

        ResetPasswordNewActivity reset = Robolectric.buildActivity(ResetPasswordNewActivity.class, open).setup().get();
        ((EditText) reset.findViewById(R.id.et_resetpass_number)).setText("13800000031");
        ((EditText) reset.findViewById(R.id.et_resetpass_captcha)).setText("654321");
        ((EditText) reset.findViewById(R.id.et_reset_password)).setText("hc_new456");
        ((Button) reset.findViewById(R.id.btn_resetpass_commit)).performClick();
        assertEquals(null, waitForStart(reset, "验证码错误"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) reset.findViewById(R.id.et_resetpass_captcha)).setText("123456");
        ((Button) reset.findViewById(R.id.btn_resetpass_commit)).performClick();
        Intent back = waitForStart(reset, null);
        assertNotNull("the login did not come back", back);
        assertEquals(LoginNewActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("hc_new456", back.getStringExtra("password"));
        assertTrue(reset.isFinishing());

        LoginNewActivity old = login(back, "hc_reset", "hc_reset123");
        assertEquals(null, waitForStart(old, "用户名或密码错误"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        LoginNewActivity fresh = login(back, "hc_reset", "hc_new456");
        assertNotNull("no screen opened after login with the new password", waitForStart(fresh, null));
    }
}
