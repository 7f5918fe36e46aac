package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** HC's staff pick for one role of an order (EopAssignOrderActivity's row): members from GroupInfo; the chosen one is sent with TaskOrder and handed back (result 333). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class EopAssignStaffActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theChosenMemberIsSentAndHandedBack() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as EopAssignOrderActivity builds it for a role row
        Intent intent = new Intent().putExtra("askType", 3).putExtra("orderid", "7101")
                .putExtra("role", "指派设计师").putExtra("position", 2);
        EopAssignStaffActivity activity = Robolectric.buildActivity(EopAssignStaffActivity.class, intent).setup().get();
        ListView members = (ListView) activity.findViewById(R.id.lv);
        for (int i = 0; i < 200 && members.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, members.getAdapter().getCount());

        View row = members.getAdapter().getView(1, null, members);
        assertEquals("赵设计", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());
        members.performItemClick(row, 1, 1);
        members.getAdapter().getView(1, row, members); // the list redraws the chosen row
        activity.findViewById(R.id.btn).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(333, shadow.getResultCode());
        assertEquals("20002", shadow.getResultIntent().getStringExtra("soufunid"));
        assertEquals("赵设计", shadow.getResultIntent().getStringExtra("name"));
        assertEquals(2, shadow.getResultIntent().getIntExtra("position", 0));

        String sent;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/taskorders").openStream()) {
            sent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(sent, sent.contains("\"TaskSolvivoID\":\"20002\"") && sent.contains("\"OrderID\":\"7101\""));
    }
}
