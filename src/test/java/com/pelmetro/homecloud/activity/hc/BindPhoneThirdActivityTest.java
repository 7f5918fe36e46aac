package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivity;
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
        // its opener, LoginNewActivity's WeChat login, goes on only on the WeChat app's answer, which no test can give: opened by Intent, as it starts it for an answer with no userid
        Intent intent = new Intent().putExtra("unionid", "wx-union-1").putExtra("accesstoken", "wx-refresh-1")
                .putExtra("wxname", "微信用户");
        BindPhoneThirdActivity activity = Robolectric.buildActivity(BindPhoneThirdActivity.class, intent).setup().get();
        assertEquals("您的微信账号微信用户通过验证", ((TextView) activity.findViewById(R.id.tv_wxname)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_bind_phone)).setText("13800000003");
        HSession.tap(activity.findViewById(R.id.tv_bind_getcode));   // ksf/appthirdsendmobilecode.api
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        String sent = HcLogin.store("hc_third_sms");
        assertTrue(sent, sent.contains("\"mobilephone\":\"13800000003\"") && sent.contains("\"unionid\":\"wx-union-1\""));
        ((EditText) activity.findViewById(R.id.et_bind_code)).setText("123456");
        activity.findViewById(R.id.btn_bind_phone).performClick();
        Intent next = HcLogin.next(activity);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30001", SolviVoApplication.getSelf().getUserInfo().PassportID);
        assertEquals("40001", SolviVoApplication.getSelf().getUserInfo().customerId);
        assertEquals("7", SolviVoApplication.getSelf().getUserInfo().identityTypeVosId);
    }
}
