package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's 扫码登录确认 (opened with the scanned code's key, uuid, isnorth): 确认登录 sends the key to
 * /confirmqrcodelogin, which keeps it, and the screen closes.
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
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        SolviVoApplication.getSelf().setUserInfo(user);
        Intent intent = new Intent().putExtra("key", "qr-key-5501").putExtra("uuid", "uuid-5501").putExtra("isnorth", "1");
        // opened by Intent: only 扫一扫 (CaptureActivity) opens it on a decoded code, and the camera stand-in decodes none
        CaptureConfirmLoginActivity activity = Robolectric.buildActivity(CaptureConfirmLoginActivity.class, intent).setup().get();
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("✔ 登录成功", ShadowToast.getTextOfLatestToast());
        String kept;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_qr_logins").openStream()) {
            kept = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(kept, kept.contains("\"key\":\"qr-key-5501\""));
    }
}
