package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.RoleAuthInfo;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.utils.RoleAuthInfoUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.StandInServer;

/** HC's site inspection (customer details' 工地巡查 with the orderId): the report is posted with ConstructionInspection and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SiteCheckActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        RoleAuthInfoUtils.setAuthList(Collections.<RoleAuthInfo.RoleInfo>emptyList());
    }

    @Test
    public void theReportIsPostedForTheOrder() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // the role's minimums for an inspection: 5 characters, no picture
        RoleAuthInfo.RoleInfo role = new RoleAuthInfo.RoleInfo();
        role.ConstCode = "POLLING";
        role.MinTextLength = "5";
        role.MinImageCount = "0";
        RoleAuthInfoUtils.setAuthList(Collections.singletonList(role));

        // as EopCustomerDetailsActivity starts it for POLLING
        SiteCheckActivity activity = Robolectric.buildActivity(SiteCheckActivity.class,
                new Intent().putExtra("orderId", "7001")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.sitecheck_edit)).setText("水电已完工，现场整洁");
        activity.findViewById(R.id.tv_sumbit).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        String kept;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_polling").openStream()) {
            kept = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(kept, kept.contains("\"content\":\"水电已完工，现场整洁\"") && kept.contains("\"Orderid\":\"7001\""));
    }
}
