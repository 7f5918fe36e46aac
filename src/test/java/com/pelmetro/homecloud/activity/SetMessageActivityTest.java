package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's 消息设置: the two notification switches are read from XFT1_4_1ReadUserConfigServlet, and 完成
 * sends them (XTF1_4_1SetUserConfigServlet, config "1,1") and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SetMessageActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theSwitchesAreReadAndSaved() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        SolviVoApplication.getSelf().setUserInfo(user);
        SetMessageActivity activity = Robolectric.buildActivity(SetMessageActivity.class, new Intent()).setup().get();
        CompoundButton refund = (CompoundButton) activity.findViewById(R.id.set_message_fu);
        CompoundButton confirm = (CompoundButton) activity.findViewById(R.id.set_message_zhi);
        for (int i = 0; i < 200 && !refund.isChecked(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(refund.isChecked());
        assertFalse(confirm.isChecked());

        confirm.setChecked(true);
        activity.findViewById(R.id.right_button).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        String kept;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_msg_config").openStream()) {
            kept = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(kept, kept.contains("\"config\":\"1,1\""));
    }

    /** A switch hc_df turns on and saves is on when 消息设置 is opened again (nothing in the tree opens it: the host does). */
    @Test
    public void aSavedSwitchIsReadBackOnReopening() throws Exception {
        HcLogin.login("hc_df", "hc_df123");
        SetMessageActivity first = Robolectric.buildActivity(SetMessageActivity.class, new Intent()).setup().get();
        CompoundButton refund = (CompoundButton) first.findViewById(R.id.set_message_fu);
        HcLogin.waitFor(refund::isChecked);
        first.findViewById(R.id.set_message_zhi).performClick();
        first.findViewById(R.id.right_button).performClick();
        HcLogin.waitFor(first::isFinishing);
        SetMessageActivity again = Robolectric.buildActivity(SetMessageActivity.class, new Intent()).setup().get();
        CompoundButton confirm = (CompoundButton) again.findViewById(R.id.set_message_zhi);
        HcLogin.waitFor(confirm::isChecked);
        assertTrue(confirm.isChecked());
    }
}
