package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.pelmetro.homecloud.activity.MineActivity;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's phone binding (我的's 认证 of an account without a phone asks 绑定手机号 first):
 * appverifysmstobindorchangebind.api binds the number with the code sent to it; a wrong code shows
 * the server's reason and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class BindPhoneActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static void bind(BindPhoneActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_bind_phone)).setText("13900000161");
        ((EditText) activity.findViewById(R.id.et_bind_code)).setText(code);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_bind_phone).performClick();
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void onlyTheSentCodeBindsTheNumber() throws Exception {
        // hc_nophone has no phone; a code was sent to 13900000161 for him
        MineActivity mine = HcLogin.mine(HcLogin.login("hc_nophone", "hc_nophone123"));
        HSession.tap(mine.findViewById(R.id.rl_proof));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BindPhoneActivity activity = HcLogin.open(BindPhoneActivity.class, HcLogin.next(mine));

        bind(activity, "654321");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        bind(activity, "123456");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
