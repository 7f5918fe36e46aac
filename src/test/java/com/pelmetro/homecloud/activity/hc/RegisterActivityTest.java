package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    private static boolean waitForToast(String toast) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (toast.equals(ShadowToast.getTextOfLatestToast())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static RegisterActivity register(String phone, String code, String name) throws Exception {
        ActivityController<RegisterActivity> controller =
                Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup();
        RegisterActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.cellPhoneNumber)).setText(phone);
        ShadowToast.reset();
        activity.findViewById(R.id.getVerificationCode).performClick();
        boolean sent = waitForToast("验证码发送成功");
        // the countdown's timer runs until its last tick is handled: stop it
        Field f = RegisterActivity.class.getDeclaredField("timer");
        f.setAccessible(true);
        if (f.get(activity) != null) {
            ((Timer) f.get(activity)).cancel();
        }
        assertEquals("验证码发送成功", sent ? "验证码发送成功" : ShadowToast.getTextOfLatestToast());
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
        Dialog dialog = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.btn_cancel) != null) {
                dialog = latest;
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull("no dialog after registering", dialog);
        dialog.findViewById(R.id.btn_cancel).performClick(); // 确定
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened after registering", next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hc_reg271", next.getStringExtra("username"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        RegisterActivity activity = register("13900000272", "000000", "hc_reg272");
        waitForToast("验证码错误");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
