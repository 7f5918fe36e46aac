package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.FollowDetail;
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

/** HC's single diary (a follow row of the customer details): a comment on the follow-up is sent with AddFollowComment and kept with its comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DiaryActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void aCommentIsSentForTheFollowUp() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as EopCustomerDetailsActivity starts it for a follow row
        FollowDetail.FollowList follow = new FollowDetail().new FollowList();
        follow.followid = 8103;
        follow.content = "今日开工";
        Intent intent = new Intent().putExtra("orderid", "7002").putExtra("FollowList", follow)
                .putExtra("estatename", "样板小区");
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et)).setText("周一安排瓷砖验收");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 200 && !"评论成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        String comments;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/FollowComment").openStream()) {
            comments = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(comments, comments.contains("\"content\":\"周一安排瓷砖验收\"") && comments.contains("\"FollowID\":\"8103\""));
    }
}
