package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * HC's free post (dynamic list → 发布 → 自由发布): 发布 sends the title and content to
 * threeclouds/insert.do; 确定 on the review notice closes the screen, and the post is listed under
 * review among the customer's posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class PublishDynamicStateTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void thePostIsSentForReview() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "40001";
        user.BCity = "北京";
        user.BStatus = 3;
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // SolviVoBrowserActivity's publish menu starts it with no extras
        PublishDynamicState activity = Robolectric.buildActivity(PublishDynamicState.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_title)).setText("冬季样板间开放");
        ((EditText) activity.findViewById(R.id.et_content)).setText("欢迎到店参观");
        activity.findViewById(R.id.ll_header_right).performClick();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue("no review notice: " + notice, notice instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // the post is among the customer's posts, under review (threeclouds/list.do)
        DynamicStateListActivity list = Robolectric.buildActivity(DynamicStateListActivity.class).setup().get();
        ListView posts = (ListView) list.findViewById(R.id.lv_dtlb);
        for (int i = 0; i < 200 && posts.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, posts.getAdapter().getCount());
        View row = posts.getAdapter().getView(0, null, posts);
        assertEquals("冬季样板间开放", ((TextView) row.findViewById(R.id.tv_dt_title)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_sh_state)).getText().toString());
    }
}
