package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.gesturelock.GuideGesturePasswordActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's older login (LoginActivity, which nothing starts): XftLogin/Login.do with the MD5 of the password,
 * then user/management; a developer identity (6) on trial opens the project picker and, with no gesture
 * saved yet, the gesture guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static LoginActivity login(String user, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((Button) activity.findViewById(R.id.btn_login)).performClick();
        HcLogin.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void developerLoginOpensTheProjectPickerAndTheGestureGuide() throws Exception {
        LoginActivity activity = login("hc_old", "hc_old123");
        // the latest start comes first: the gesture guide, started after the project picker
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened after login: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(GuideGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelProjOfCompanyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("from"));
        assertTrue(activity.isFinishing());
        assertEquals("30071", SolviVoApplication.getSelf().getUserInfo().PassportID);
        assertEquals("sfyt-hc-30071", SolviVoApplication.getSelf().getUserInfo().sfyt);
    }

    @Test
    public void wrongPasswordShowsTheReasonAndStays() throws Exception {
        LoginActivity activity = login("hc_old", "wrong");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
