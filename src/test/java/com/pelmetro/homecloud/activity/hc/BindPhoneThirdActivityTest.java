package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivity;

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
 * HC's phone binding after a WeChat login without a passport (LoginNewActivity): a code is sent to the
 * phone (appthirdsendmobilecode.api), the phone and its SMS code bind the account (appthirdvalidmobilebind.api), user/management gives its consultant identity,
 * and the user is kept and taken to the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class BindPhoneThirdActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theBoundAccountIsLoggedIn() throws Exception {
        ShadowToast.reset();
        // as LoginNewActivity starts it for a WeChat answer with no userid
        Intent intent = new Intent().putExtra("unionid", "wx-union-1").putExtra("accesstoken", "wx-refresh-1")
                .putExtra("wxname", "微信用户");
        BindPhoneThirdActivity activity = Robolectric.buildActivity(BindPhoneThirdActivity.class, intent).setup().get();
        assertEquals("您的微信账号微信用户通过验证", ((TextView) activity.findViewById(R.id.tv_wxname)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_bind_phone)).setText("13800000003");
        activity.findViewById(R.id.tv_bind_getcode).performClick();   // ksf/appthirdsendmobilecode.api
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_third_sms").openStream()) {
            String sent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(sent, sent.contains("\"mobilephone\":\"13800000003\"") && sent.contains("\"unionid\":\"wx-union-1\""));
        }
        ((EditText) activity.findViewById(R.id.et_bind_code)).setText("123456");
        activity.findViewById(R.id.btn_bind_phone).performClick();
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("binding opened nothing", next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30001", SolviVoApplication.getSelf().getUserInfo().PassportID);
        assertEquals("40001", SolviVoApplication.getSelf().getUserInfo().customerId);
        assertEquals("7", SolviVoApplication.getSelf().getUserInfo().identityTypeVosId);
    }
}
