package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
 * HC's 扫码登录确认 (opened with the scanned code's key, uuid, isnorth), after hc_test's login: 确认登录 sends
 * the key to /confirmqrcodelogin, which keeps it, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class CaptureConfirmLoginActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void confirmingSendsTheScannedKey() throws Exception {
        HcLogin.login();
        Intent intent = new Intent().putExtra("key", "qr-key-5501").putExtra("uuid", "uuid-5501").putExtra("isnorth", "1");
        // opened by Intent: nothing opens it; 扫一扫 (CaptureActivity) opens nothing and names it only in its comment
        CaptureConfirmLoginActivity activity = Robolectric.buildActivity(CaptureConfirmLoginActivity.class, intent).setup().get();
        ShadowToast.reset();
        HSession.tap(activity.findViewById(R.id.btn_login));
        HcLogin.waitFor(activity::isFinishing);
        assertEquals("✔ 登录成功", ShadowToast.getTextOfLatestToast());
        String kept = HcLogin.store("hc_qr_logins");
        assertTrue(kept, kept.contains("\"key\":\"qr-key-5501\""));
    }
}
