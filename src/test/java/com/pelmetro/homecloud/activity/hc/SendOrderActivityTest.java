package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 派单管理 (nothing in the tree starts it; the host can): without the assign right in the local
 * rights it asks for it instead of loading the orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SendOrderActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void withoutTheAssignRightItAsksForIt() {
        HcLogin.login();
        // nothing in the tree opens HC's SendOrderActivity (J's home icon opens J's copy): opened by Intent
        Robolectric.buildActivity(SendOrderActivity.class).setup();
        assertEquals("您没有分配权限，请在后台配置哦", ShadowToast.getTextOfLatestToast());
    }
}
