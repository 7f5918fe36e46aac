package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's visitor reply (my visitors → 应答): the visited case comes from /app/getimobjectinfo and is
 * shown with its number; a sent reply marks the visitor answered (VisitorAnswerUpdate).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ReplayVisitorActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theVisitedCaseIsShown() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "40091";
        user.BCity = "北京";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as MyVisitorFragment builds it for a visitor row
        Intent intent = new Intent().putExtra("ResourceType", "4").putExtra("visitorId", "9001")
                .putExtra("visitorName", "访客9302").putExtra("visitorDate", "2026-12-11").putExtra("id", "9302");
        ReplayVisitorActivity activity = Robolectric.buildActivity(ReplayVisitorActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tv_visitor_name);
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("现代简约三居", name.getText().toString());
        assertEquals("编号:9001", ((TextView) activity.findViewById(R.id.tv_visitor_number)).getText().toString());
        assertEquals("访问了你的案例", ((TextView) activity.findViewById(R.id.tv_visitor_desc)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_message).getVisibility());

        // 发送: the visitor is marked answered (visitor/Visitor/VisitorAnswerUpdate)
        ((EditText) activity.findViewById(R.id.et_editReply)).setText("您好，欢迎来电咨询");
        activity.findViewById(R.id.tv_send).performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("应答成功", ShadowToast.getTextOfLatestToast());
        assertEquals("您好，欢迎来电咨询", ((TextView) activity.findViewById(R.id.tv_visitor_sentmsg)).getText().toString());
        String visitors;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/path:visitor/Visitor/GetVisitorList").openStream()) {
            visitors = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(visitors, visitors.matches("(?s).*\"Id\":\"9302\"[^}]*\"IsAnswer\":\"1\".*"));
    }
}
