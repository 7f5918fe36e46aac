package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** HC's single diary (a follow row of the customer hub): a comment on the follow-up is sent with AddFollowComment and kept with its comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DiaryActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        EopCustomerDetailsActivityTest.dropRoles();
    }

    @Test
    public void aCommentIsSentForTheFollowUp() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        ListView rows = (ListView) hub.findViewById(R.id.lv);
        // 王管家's follow-up 5121 of the order
        HcLogin.tap(JcSession.row(rows, R.id.tv_content, "已上门量房").findViewById(R.id.ll_item));
        Intent diary = HcLogin.next(hub);
        assertEquals("8002", diary.getStringExtra("orderid"));
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, diary).setup().get();
        ((EditText) activity.findViewById(R.id.et)).setText("周一安排瓷砖验收");
        ShadowToast.reset();
        HcLogin.tap(activity.findViewById(R.id.btn_ok));
        HcLogin.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        String comments = HcLogin.store("FollowComment");
        assertTrue(comments, comments.contains("\"content\":\"周一安排瓷砖验收\"") && comments.contains("\"FollowID\":\"5121\""));
    }
}
