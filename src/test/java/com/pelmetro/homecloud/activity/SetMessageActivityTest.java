package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /** A switch hc_df turns on and saves is on when 消息设置 is opened again (nothing in the tree opens it: the host does). */
    @Test
    public void aSavedSwitchIsReadBackOnReopening() throws Exception {
        HcLogin.login("hc_df", "hc_df123");
        SetMessageActivity first = Robolectric.buildActivity(SetMessageActivity.class, new Intent()).setup().get();
        CompoundButton refund = (CompoundButton) first.findViewById(R.id.set_message_fu);
        HcLogin.waitFor(refund::isChecked);
        assertTrue(refund.isChecked());
        assertFalse(((CompoundButton) first.findViewById(R.id.set_message_zhi)).isChecked());
        first.findViewById(R.id.set_message_zhi).performClick();
        first.findViewById(R.id.right_button).performClick();
        HcLogin.waitFor(first::isFinishing);
        assertTrue(first.isFinishing());
        SetMessageActivity again = Robolectric.buildActivity(SetMessageActivity.class, new Intent()).setup().get();
        CompoundButton confirm = (CompoundButton) again.findViewById(R.id.set_message_zhi);
        HcLogin.waitFor(confirm::isChecked);
        assertTrue(confirm.isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.set_message_fu)).isChecked());   // saved "1,1"
    }
}
